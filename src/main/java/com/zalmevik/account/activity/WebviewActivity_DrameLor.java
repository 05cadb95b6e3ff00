/*
 * Copies four extras into WebviewActivity's fields, reading from the activity's getIntent() when
 * the intent argument is null; each field changes only if its key is present.
 */
package com.zalmevik.account.activity;

import android.content.Intent;

import pers.victor.dramelor.DrameLorInjector;

/**
 * DrameLor 从 Intent 注入参数
 */
public final class WebviewActivity_DrameLor implements DrameLorInjector<WebviewActivity> {

    @Override
    public void inject(WebviewActivity activity, Object intent) {
        // DrameLor Autowired request params.
        Intent innerIntent;
        if (intent == null) {
            innerIntent = activity.getIntent();
        } else {
            innerIntent = (Intent) intent;
        }
        
        // The extra key "title_text" differs from the field name title.
        if (innerIntent.hasExtra("title_text")) {
            activity.title = innerIntent.getStringExtra("title_text");
        }
        if (innerIntent.hasExtra("url")) {
            activity.url = innerIntent.getStringExtra("url");
        }
        if (innerIntent.hasExtra("tag")) {
            // A present key holding a non-boolean value yields the default false.
            activity.tag = innerIntent.getBooleanExtra("tag", false);
        }
        if (innerIntent.hasExtra("isUpdate")) {
            activity.isUpdate = innerIntent.getBooleanExtra("isUpdate", false);
        }
    }
}
