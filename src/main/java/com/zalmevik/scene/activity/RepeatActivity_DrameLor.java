/*
 * Stores the "repeat" String extra in RepeatActivity.repeatValue; the key differs from the field
 * name. The extra is read from the bundle Intent or, if bundle is null, from the activity's own
 * Intent.
 */
package com.zalmevik.scene.activity;

import android.content.Intent;

import pers.victor.dramelor.DrameLorInjector;

public final class RepeatActivity_DrameLor implements DrameLorInjector<RepeatActivity> {
    @Override
    public void inject(RepeatActivity o, Object bundle) {
        final Intent intent;
        if (bundle == null)
            intent = o.getIntent();
        else
            intent = (Intent) bundle;
        if (intent.hasExtra("repeat")) {
            o.repeatValue = intent.getStringExtra("repeat");
        }
    }
}
