/*
 * Starts SceneSelectConditionActivity from a SmartPathEntity by casting its context and intent and
 * setting the target class. It uses startActivityForResult with model.requestCode when isForResult
 * is set and startActivity otherwise, then applies enterAnim and exitAnim if isTransition is set.
 */
package com.zalmevik.scene.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import pers.victor.dramelor.SmartPathEntity;
import pers.victor.dramelor.SmartPathInjector;

public class SceneSelectConditionActivity_SmartPath implements SmartPathInjector {

    @Override
    public String getPath() {
        // The path string returned to callers of getPath for this injector.
        return "Scene_SceneSelectConditionActivity";
    }

    @Override
    public void goActivity(SmartPathEntity model) {
        Context context = (Context) model.context;
        Intent intent = (Intent) model.intent;
        intent.setClass(context, SceneSelectConditionActivity.class);
        if (model.isForResult) {
            // startActivityForResult exists only on Activity, so any other Context is refused
            // before anything is launched.
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException("非Activity的Context，不能startActivityForResult");
            }
            ((Activity) context).startActivityForResult(intent, model.requestCode);
        } else {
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
