/*
 * Copies actionName, property, device and selectedContent from the matching extras. The source is
 * the given Intent, or the activity's own Intent when bundle is null. device is read as a
 * Parcelable and the rest as Strings.
 */
package com.zalmevik.scene.activity;

import android.content.Intent;

import pers.victor.dramelor.DrameLorInjector;

public final class NewSceneActionActivity_DrameLor implements DrameLorInjector<NewSceneActionActivity> {
    @Override
    public void inject(NewSceneActionActivity o, Object bundle) {
        final Intent intent;
        if (bundle == null)
            intent = o.getIntent();
        else
            intent = (Intent) bundle;
        // Each field is set only when its key is present, so absent extras keep the existing
        // values.
        if (intent.hasExtra("actionName")) {
            o.actionName = intent.getStringExtra("actionName");
        }
        if (intent.hasExtra("property")) {
            o.property = intent.getStringExtra("property");
        }
        if (intent.hasExtra("device")) {
            o.device = intent.getParcelableExtra("device");
        }
        if (intent.hasExtra("selectedContent")) {
            o.selectedContent = intent.getStringExtra("selectedContent");
        }
    }
}
