/*
 * Copies the actionName and property String extras and the device Parcelable extra into
 * SceneActionActivity. They come from the passed Intent or, when bundle is null, from the
 * activity's own Intent.
 */
package com.zalmevik.scene.activity;

import android.content.Intent;

import pers.victor.dramelor.DrameLorInjector;

public final class SceneActionActivity_DrameLor implements DrameLorInjector<SceneActionActivity> {
    @Override
    public void inject(SceneActionActivity o, Object bundle) {
        final Intent intent;
        if (bundle == null)
            intent = o.getIntent();
        else
            intent = (Intent) bundle;
        // Each field changes only if its key is present.
        if (intent.hasExtra("actionName")) {
            o.actionName = intent.getStringExtra("actionName");
        }
        if (intent.hasExtra("property")) {
            o.property = intent.getStringExtra("property");
        }
        if (intent.hasExtra("device")) {
            o.device = intent.getParcelableExtra("device");
        }
    }
}
