/*
 * Reads the "Room" and "Device" parcelable extras from an Intent into a DeviceSettingActivity's
 * roomBean and device fields.
 */
package com.zalmevik.device.activity;

import pers.victor.dramelor.DrameLorInjector;

public final class DeviceSettingActivity_DrameLor implements DrameLorInjector<DeviceSettingActivity> {

    @Override
    public void inject(DeviceSettingActivity target, Object source) {
        android.content.Intent intent;
        // Without a source the activity's own Intent is used; any other object must be an Intent.
        if (source == null) {
            intent = target.getIntent();
        } else {
            intent = (android.content.Intent) source;
        }
        if (intent.hasExtra("Room")) {
            // The casts throw on a Parcelable of another type; a missing key keeps the field's
            // earlier value.
            target.roomBean = (com.zalmevik.hismartsdk.service.home.bean.RoomBean) intent.getParcelableExtra("Room");
        }
        if (intent.hasExtra("Device")) {
            target.device = (com.zalmevik.hismartsdk.service.device.bean.DeviceBean) intent.getParcelableExtra("Device");
        }
    }
}
