/*
 * Reads the "Device" parcelable extra from an Intent into a DeviceControlActivity's device field.
 */
package com.zalmevik.device.activity;

import pers.victor.dramelor.DrameLorInjector;

public final class DeviceControlActivity_DrameLor implements DrameLorInjector<DeviceControlActivity> {

    @Override
    public void inject(DeviceControlActivity target, Object source) {
        android.content.Intent intent;
        if (source == null) {
            intent = target.getIntent();
        } else {
            intent = (android.content.Intent) source;
        }
        if (intent.hasExtra("Device")) {
            // The cast throws if the extra holds a Parcelable of another type; when the key is
            // missing, device keeps its previous value.
            target.device = (com.zalmevik.hismartsdk.service.device.bean.DeviceBean) intent.getParcelableExtra("Device");
        }
    }
}
