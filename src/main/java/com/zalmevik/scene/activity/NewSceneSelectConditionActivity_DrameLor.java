/*
 * Copies the "device" Parcelable extra into NewSceneSelectConditionActivity.device. It is taken
 * from the passed Intent or, if bundle is null, from the activity's own Intent. Without the extra,
 * device keeps its value.
 */
package com.zalmevik.scene.activity;

import android.content.Intent;

import pers.victor.dramelor.DrameLorInjector;

public final class NewSceneSelectConditionActivity_DrameLor implements DrameLorInjector<NewSceneSelectConditionActivity> {
    @Override
    public void inject(NewSceneSelectConditionActivity o, Object bundle) {
        final Intent intent;
        if (bundle == null)
            intent = o.getIntent();
        else
            intent = (Intent) bundle;
        if (intent.hasExtra("device")) {
            o.device = intent.getParcelableExtra("device");
        }
    }
}
