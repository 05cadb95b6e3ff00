/*
 * Copies the "deviceName" and "flag" string extras from an Intent into a
 * BindDeviceFailureActivity's fields.
 */
package com.zalmevik.device.activity;

import pers.victor.dramelor.DrameLorInjector;

public final class BindDeviceFailureActivity_DrameLor implements DrameLorInjector<BindDeviceFailureActivity> {

    @Override
    public void inject(BindDeviceFailureActivity target, Object source) {
        android.content.Intent intent;
        // With no source the activity's own Intent is used; a field whose extra is absent keeps
        // the value it already had.
        if (source == null) {
            intent = target.getIntent();
        } else {
            intent = (android.content.Intent) source;
        }
        if (intent.hasExtra("deviceName")) {
            target.deviceName = intent.getStringExtra("deviceName");
        }
        if (intent.hasExtra("flag")) {
            target.flag = intent.getStringExtra("flag");
        }
    }
}
