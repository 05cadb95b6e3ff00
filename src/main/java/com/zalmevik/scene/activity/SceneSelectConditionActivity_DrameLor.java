package com.zalmevik.scene.activity;

import android.content.Intent;

import pers.victor.dramelor.DrameLorInjector;

/**
 * Copies intent extras into the activity's fields. A null tag means the activity's own intent. A
 * non-null tag must be an Intent, or the cast fails.
 */
public final class SceneSelectConditionActivity_DrameLor implements DrameLorInjector<SceneSelectConditionActivity> {
    @Override
    public void inject(SceneSelectConditionActivity activity, Object tag) {
        Intent intent;
        if (null == tag) {
            intent = activity.getIntent();
        } else {
            intent = (Intent) tag;
        }
        // An absent key leaves the field as it was. A key that is present with a null value sets
        // the field to null.
        if (intent.hasExtra("id")) activity.id = intent.getStringExtra("id");
        if (intent.hasExtra("device"))
            activity.device = intent.getParcelableExtra("device");
    }
}
