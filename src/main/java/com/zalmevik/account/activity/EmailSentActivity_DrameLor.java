/*
 * Copies the "email" string extra into EmailSentActivity.email, reading the activity's own
 * getIntent() when the intent argument is null.
 */
package com.zalmevik.account.activity;

import android.content.Intent;

import pers.victor.dramelor.DrameLorInjector;

/**
 * DrameLor 从 Intent 注入参数
 */
public final class EmailSentActivity_DrameLor implements DrameLorInjector<EmailSentActivity> {

    @Override
    public void inject(EmailSentActivity activity, Object intent) {
        // DrameLor Autowired request params.
        Intent innerIntent;
        if (intent == null) {
            innerIntent = activity.getIntent();
        } else {
            innerIntent = (Intent) intent;
        }
        
        // An absent key leaves the field untouched rather than setting it to null.
        if (innerIntent.hasExtra("email")) {
            activity.email = innerIntent.getStringExtra("email");
        }
    }
}
