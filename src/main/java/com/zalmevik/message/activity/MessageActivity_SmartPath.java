/*
 * Opens MessageActivity under the route key "Message_MessageActivity". goActivity points the
 * entity's Intent at that activity, launches it plainly or for a result, then applies the entity's
 * enter and exit animations when requested.
 */
package com.zalmevik.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import pers.victor.dramelor.SmartPathEntity;
import pers.victor.dramelor.SmartPathInjector;

public class MessageActivity_SmartPath implements SmartPathInjector {
    @Override
    public void goActivity(SmartPathEntity entity) {
        Context context = (Context) entity.context;
        Intent intent = (Intent) entity.intent;
        intent.setClass(context, MessageActivity.class);
        // startActivityForResult needs an Activity; any other Context ends in
        // IllegalArgumentException before anything is started.
        if (entity.isForResult) {
            if (context instanceof Activity)
                ((Activity) context).startActivityForResult(intent, entity.requestCode);
            else
                throw new IllegalArgumentException("非Activity的Context，不能startActivityForResult");

        } else {
            context.startActivity(intent);
        }
        // This check follows the launch, so a non-Activity Context with isTransition set throws
        // after the activity has already been started.
        if (entity.isTransition) {
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(entity.enterAnim, entity.exitAnim);
            } else {
                throw new IllegalArgumentException("非Activity的Context，不能overridePendingTransition");
            }
        }
    }

    @Override
    public String getPath() {
        return "Message_MessageActivity";
    }
}
