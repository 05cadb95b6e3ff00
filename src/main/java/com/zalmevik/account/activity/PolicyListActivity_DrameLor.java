/*
 * Copies the "contentType" and "showButton" extras into PolicyListActivity's fields, using the
 * activity's getIntent() when no intent is passed.
 */
package com.zalmevik.account.activity;

import android.content.Intent;

import pers.victor.dramelor.DrameLorInjector;

/**
 * DrameLor 从 Intent 注入参数
 */
public final class PolicyListActivity_DrameLor implements DrameLorInjector<PolicyListActivity> {

    @Override
    public void inject(PolicyListActivity activity, Object intent) {
        // DrameLor Autowired request params.
        Intent innerIntent;
        if (intent == null) {
            innerIntent = activity.getIntent();
        } else {
            innerIntent = (Intent) intent;
        }
        
        if (innerIntent.hasExtra("contentType")) {
            activity.contentType = innerIntent.getStringExtra("contentType");
        }
        // Each field is written only when its key exists; a present non-boolean value reads as the
        // default false.
        if (innerIntent.hasExtra("showButton")) {
            activity.showButton = innerIntent.getBooleanExtra("showButton", false);
        }
    }
}
