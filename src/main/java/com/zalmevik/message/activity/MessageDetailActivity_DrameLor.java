/*
 * Fills MessageDetailActivity's devName, time and content from String extras with the same names.
 * The bundle is cast to Intent, or the activity's own Intent is used when bundle is null.
 */
package com.zalmevik.message.activity;

import android.content.Intent;

import pers.victor.dramelor.DrameLorInjector;

public final class MessageDetailActivity_DrameLor implements DrameLorInjector<MessageDetailActivity> {
    @Override
    public void inject(MessageDetailActivity o, Object bundle) {
        final Intent intent;
        if (bundle == null)
            intent = o.getIntent();
        else
            intent = (Intent) bundle;
        // A key that is absent leaves its field untouched.
        if (intent.hasExtra("devName")) {
            o.devName = intent.getStringExtra("devName");
        }
        if (intent.hasExtra("time")) {
            o.time = intent.getStringExtra("time");
        }
        if (intent.hasExtra("content")) {
            o.content = intent.getStringExtra("content");
        }
    }
}
