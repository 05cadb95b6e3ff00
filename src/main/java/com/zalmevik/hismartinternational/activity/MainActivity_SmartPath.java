package com.zalmevik.hismartinternational.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import pers.victor.dramelor.SmartPathEntity;
import pers.victor.dramelor.SmartPathInjector;

/**
 * DrameLor Path 路由映射表
 */
public class MainActivity_SmartPath implements SmartPathInjector {

    /**
     * Launches MainActivity with the caller's intent and extras. Result and transition
     * requests both need an Activity context, else IllegalArgumentException.
     */
    @Override
    public void goActivity(SmartPathEntity entity) {
        Context context = (Context) entity.context;
        Intent intent = (Intent) entity.intent;

        intent.setClass(context, com.zalmevik.hismartinternational.activity.MainActivity.class);
        if (entity.isForResult) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, entity.requestCode);
            } else {
                throw new IllegalArgumentException("非Activity的Context，不能startActivityForResult");
            }
        } else {
            context.startActivity(intent);
        }
        // Checked after launching, so a plain start from a non-Activity context throws here with
        // the screen already open.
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
        return "App_MainActivity";
    }
}
