/*
 * Copies the "password", "deviceName", "deviceTypeCode" and "roomId" string extras from an Intent
 * into a SelectDeviceSSIDActivity's fields.
 */
package com.zalmevik.device.activity;

import pers.victor.dramelor.DrameLorInjector;

public final class SelectDeviceSSIDActivity_DrameLor implements DrameLorInjector<SelectDeviceSSIDActivity> {

    @Override
    public void inject(SelectDeviceSSIDActivity target, Object source) {
        android.content.Intent intent;
        // A null source means the activity's own Intent; otherwise the source must be an Intent or
        // the cast throws.
        if (source == null) {
            intent = target.getIntent();
        } else {
            intent = (android.content.Intent) source;
        }
        // Each field is set only when its key is present, so a missing extra keeps the field's
        // previous value rather than setting it to null.
        if (intent.hasExtra("password")) {
            target.password = intent.getStringExtra("password");
        }
        if (intent.hasExtra("deviceName")) {
            target.deviceName = intent.getStringExtra("deviceName");
        }
        if (intent.hasExtra("deviceTypeCode")) {
            target.deviceTypeCode = intent.getStringExtra("deviceTypeCode");
        }
        if (intent.hasExtra("roomId")) {
            target.roomId = intent.getStringExtra("roomId");
        }
    }
}
