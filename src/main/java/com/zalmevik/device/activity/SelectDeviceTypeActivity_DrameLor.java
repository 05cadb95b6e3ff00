/*
 * Copies the "from" string extra from an Intent into a SelectDeviceTypeActivity's from field.
 */
package com.zalmevik.device.activity;

import pers.victor.dramelor.DrameLorInjector;

public final class SelectDeviceTypeActivity_DrameLor implements DrameLorInjector<SelectDeviceTypeActivity> {

    @Override
    public void inject(SelectDeviceTypeActivity target, Object source) {
        android.content.Intent intent;
        // A null source reads the activity's own Intent; if "from" is absent the field keeps its
        // current value.
        if (source == null) {
            intent = target.getIntent();
        } else {
            intent = (android.content.Intent) source;
        }
        if (intent.hasExtra("from")) {
            target.from = intent.getStringExtra("from");
        }
    }
}
