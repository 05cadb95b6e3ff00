/*
 * Launches SceneActionActivity for a SmartPathEntity whose context and intent come in as untyped
 * objects and are cast to Context and Intent here. getPath gives the lookup string, and goActivity
 * picks a plain start or a start for a result, then an optional transition.
 */
package com.zalmevik.scene.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import pers.victor.dramelor.SmartPathEntity;
import pers.victor.dramelor.SmartPathInjector;

public class SceneActionActivity_SmartPath implements SmartPathInjector {

    @Override
    public String getPath() {
        return "Scene_SceneActionActivity";
    }

    @Override
    public void goActivity(SmartPathEntity model) {
        Context context = (Context) model.context;
        Intent intent = (Intent) model.intent;
        // Makes the intent explicit for this activity, replacing any component the caller had set
        // on it.
        intent.setClass(context, SceneActionActivity.class);
        if (model.isForResult) {
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException("非Activity的Context，不能startActivityForResult");
            }
            ((Activity) context).startActivityForResult(intent, model.requestCode);
        } else {
            context.startActivity(intent);
        }
        // Runs after the start call, as overridePendingTransition requires, so a non-Activity
        // context fails here only after the activity has already been launched.
        if (model.isTransition) {
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException("非Activity的Context，不能overridePendingTransition");
            }
            ((Activity) context).overridePendingTransition(model.enterAnim, model.exitAnim);
        }
    }
}
