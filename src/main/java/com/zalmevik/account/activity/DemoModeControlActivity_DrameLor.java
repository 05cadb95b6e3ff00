/*
 * Copies the "Device" extra of a launch Intent into DemoModeControlActivity.device; a null intent
 * argument makes inject read the activity's own getIntent().
 */
package com.zalmevik.account.activity;

import android.content.Intent;

import com.zalmevik.hismartsdk.service.device.bean.DeviceBean;

import pers.victor.dramelor.DrameLorInjector;

/**
 * DrameLor 从 Intent 注入参数
 */
public final class DemoModeControlActivity_DrameLor implements DrameLorInjector<DemoModeControlActivity> {

    @Override
    public void inject(DemoModeControlActivity activity, Object intent) {
        // DrameLor Autowired request params.
        Intent innerIntent;
        if (intent == null) {
            innerIntent = activity.getIntent();
        } else {
            innerIntent = (Intent) intent;
        }
        
        // Without the extra the field keeps its prior value; a Parcelable of another type fails
        // the DeviceBean cast.
        if (innerIntent.hasExtra("Device")) {
            activity.device = (DeviceBean) innerIntent.getParcelableExtra("Device");
        }
    }
}
