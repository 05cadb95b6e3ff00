/*
 * Opens SettingAutomationActivity from a SmartPathEntity. The intent is made explicit and then
 * started, for a result when isForResult is set. If isTransition is set, enterAnim and exitAnim
 * are applied.
 */
package com.zalmevik.scene.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import pers.victor.dramelor.SmartPathEntity;
import pers.victor.dramelor.SmartPathInjector;

public class SettingAutomationActivity_SmartPath implements SmartPathInjector {

    @Override
    public String getPath() {
        return "Scene_SettingAutomationActivity";
    }

    @Override
    public void goActivity(SmartPathEntity model) {
        Context context = (Context) model.context;
        Intent intent = (Intent) model.intent;
        intent.setClass(context, SettingAutomationActivity.class);
        // With isForResult set, model.requestCode is passed through unchanged; the result comes
        // back to the calling Activity's onActivityResult.
        if (model.isForResult) {
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException("非Activity的Context，不能startActivityForResult");
            }
            ((Activity) context).startActivityForResult(intent, model.requestCode);
        } else {
            context.startActivity(intent);
        }
        // Both checks use the same context, so isForResult and isTransition together still need
        // only one Activity.
        if (model.isTransition) {
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException("非Activity的Context，不能overridePendingTransition");
            }
            ((Activity) context).overridePendingTransition(model.enterAnim, model.exitAnim);
        }
    }
}
