/*
 * Sets AddSceneActivity.isEdit and scene from the "isEdit" and "scene" extras. They come from the
 * given Intent, or from the activity's own Intent if bundle is null.
 */
package com.zalmevik.scene.activity;

import android.content.Intent;

import pers.victor.dramelor.DrameLorInjector;

public final class AddSceneActivity_DrameLor implements DrameLorInjector<AddSceneActivity> {
    @Override
    public void inject(AddSceneActivity o, Object bundle) {
        final Intent intent;
        if (bundle == null)
            intent = o.getIntent();
        else
            intent = (Intent) bundle;
        // Absent keys leave the fields as they were.
        if (intent.hasExtra("isEdit")) {
            o.isEdit = intent.getBooleanExtra("isEdit", false);
        }
        if (intent.hasExtra("scene")) {
            o.scene = intent.getParcelableExtra("scene");
        }
    }
}
