/*
 * Copies the "deviceId" string extra from an Intent into a ShareDeviceActivity's deviceId field.
 */
package com.zalmevik.device.activity;

import pers.victor.dramelor.DrameLorInjector;

public final class ShareDeviceActivity_DrameLor implements DrameLorInjector<ShareDeviceActivity> {

    @Override
    public void inject(ShareDeviceActivity target, Object source) {
        android.content.Intent intent;
        // A null source reads the activity's own Intent; a missing extra leaves deviceId
        // unchanged.
        if (source == null) {
            intent = target.getIntent();
        } else {
            intent = (android.content.Intent) source;
        }
        if (intent.hasExtra("deviceId")) {
            target.deviceId = intent.getStringExtra("deviceId");
        }
    }
}
