/*
 * Copies the "deviceTypeCode" and "deviceName" string extras from an Intent into the matching
 * fields of an AddDeviceGuideActivity.
 */
package com.zalmevik.device.activity;

import pers.victor.dramelor.DrameLorInjector;

public final class AddDeviceGuideActivity_DrameLor implements DrameLorInjector<AddDeviceGuideActivity> {

    @Override
    public void inject(AddDeviceGuideActivity target, Object source) {
        android.content.Intent intent;
        // A null source means the activity's own launch Intent is read; any other source is cast
        // to Intent, which throws if it is not one.
        if (source == null) {
            intent = target.getIntent();
        } else {
            intent = (android.content.Intent) source;
        }
        if (intent.hasExtra("deviceTypeCode")) {
            target.deviceTypeCode = intent.getStringExtra("deviceTypeCode");
        }
        if (intent.hasExtra("deviceName")) {
            target.deviceName = intent.getStringExtra("deviceName");
        }
    }
}
