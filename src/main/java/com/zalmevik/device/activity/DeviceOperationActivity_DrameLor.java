/*
 * Reads the "Room" and "Device" parcelable extras from an Intent into a DeviceOperationActivity's
 * room and device fields.
 */
package com.zalmevik.device.activity;

import pers.victor.dramelor.DrameLorInjector;

public final class DeviceOperationActivity_DrameLor implements DrameLorInjector<DeviceOperationActivity> {

    @Override
    public void inject(DeviceOperationActivity target, Object source) {
        android.content.Intent intent;
        // A null source reads the activity's own Intent; a non-Intent source fails the cast.
        if (source == null) {
            intent = target.getIntent();
        } else {
            intent = (android.content.Intent) source;
        }
        if (intent.hasExtra("Room")) {
            // Each cast throws if the extra is a different Parcelable type; absent keys leave the
            // field untouched.
            target.room = (com.zalmevik.hismartsdk.service.home.bean.RoomBean) intent.getParcelableExtra("Room");
        }
        if (intent.hasExtra("Device")) {
            target.device = (com.zalmevik.hismartsdk.service.device.bean.DeviceBean) intent.getParcelableExtra("Device");
        }
    }
}
