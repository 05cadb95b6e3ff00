/*
 * Copies the "account" string extra into ReactivateMaiActivity.account; a null intent argument
 * falls back to the activity's getIntent().
 */
package com.zalmevik.account.activity;

import android.content.Intent;

import pers.victor.dramelor.DrameLorInjector;

/**
 * DrameLor 从 Intent 注入参数
 */
public final class ReactivateMaiActivity_DrameLor implements DrameLorInjector<ReactivateMaiActivity> {

    @Override
    public void inject(ReactivateMaiActivity activity, Object intent) {
        // DrameLor Autowired request params.
        Intent innerIntent;
        if (intent == null) {
            innerIntent = activity.getIntent();
        } else {
            innerIntent = (Intent) intent;
        }
        
        // If the key is missing, the field keeps whatever value it held before inject ran.
        if (innerIntent.hasExtra("account")) {
            activity.account = innerIntent.getStringExtra("account");
        }
    }
}
