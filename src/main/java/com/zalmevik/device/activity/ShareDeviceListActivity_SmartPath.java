package com.zalmevik.device.activity;

import pers.victor.dramelor.SmartPathEntity;
import pers.victor.dramelor.SmartPathInjector;

public class ShareDeviceListActivity_SmartPath implements SmartPathInjector {
    @Override
    public void goActivity(SmartPathEntity smartPathEntity) {
        android.content.Context o_context = (android.content.Context) smartPathEntity.context;
        android.content.Intent o_intent = (android.content.Intent) smartPathEntity.intent;
        // Overrides any component the caller set, so this class is always the one launched.
        o_intent.setClass(o_context, ShareDeviceListActivity.class);
        if (smartPathEntity.isForResult) {
            // Only an Activity can receive results, so other contexts throw before anything
            // starts.
            if (o_context instanceof android.app.Activity) {
                ((android.app.Activity) o_context).startActivityForResult(o_intent, smartPathEntity.requestCode);
            } else {
                throw new IllegalArgumentException("非Activity的Context，不能startActivityForResult");
            }
        } else {
            o_context.startActivity(o_intent);
        }
        // Must come straight after the start. With a non-Activity context it throws after the
        // target has already launched.
        if (smartPathEntity.isTransition) {
            if (o_context instanceof android.app.Activity) {
                ((android.app.Activity) o_context).overridePendingTransition(smartPathEntity.enterAnim, smartPathEntity.exitAnim);
            } else {
                throw new IllegalArgumentException("非Activity的Context，不能overridePendingTransition");
            }
        }
    }

    @Override
    public String getPath() {
        // Callers look this screen up by this exact string.
        return "ShareDeviceListActivity";
    }
}
