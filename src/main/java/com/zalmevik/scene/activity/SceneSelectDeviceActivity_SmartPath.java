/*
 * Launches SceneSelectDeviceActivity for a SmartPathEntity. A ClassCastException is thrown if
 * model.context or model.intent is not of the expected type. The start mode and the optional
 * transition are chosen by the entity's isForResult and isTransition flags.
 */
package com.zalmevik.scene.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import pers.victor.dramelor.SmartPathEntity;
import pers.victor.dramelor.SmartPathInjector;

public class SceneSelectDeviceActivity_SmartPath implements SmartPathInjector {

    @Override
    public String getPath() {
        // The string under which this injector identifies SceneSelectDeviceActivity.
        return "Scene_SceneSelectDeviceActivity";
    }

    @Override
    public void goActivity(SmartPathEntity model) {
        Context context = (Context) model.context;
        Intent intent = (Intent) model.intent;
        intent.setClass(context, SceneSelectDeviceActivity.class);
        if (model.isForResult) {
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException("非Activity的Context，不能startActivityForResult");
            }
            ((Activity) context).startActivityForResult(intent, model.requestCode);
        } else {
            // The intent is started as the caller built it, and Android needs
            // FLAG_ACTIVITY_NEW_TASK among its flags when the context is not an Activity.
            context.startActivity(intent);
        }
        if (model.isTransition) {
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException("非Activity的Context，不能overridePendingTransition");
            }
            ((Activity) context).overridePendingTransition(model.enterAnim, model.exitAnim);
        }
    }
}
