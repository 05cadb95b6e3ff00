/*
 * Copies the "Room" Parcelable extra into RoomSettingActivity.room. The extra is read from the
 * passed Intent, or from the activity's own Intent when bundle is null. If the extra is absent,
 * room keeps its current value.
 */
package com.zalmevik.home.activity;

import android.content.Intent;

import pers.victor.dramelor.DrameLorInjector;

public final class RoomSettingActivity_DrameLor implements DrameLorInjector<RoomSettingActivity> {
    @Override
    public void inject(RoomSettingActivity o, Object bundle) {
        final Intent intent;
        if (bundle == null)
            intent = o.getIntent();
        else
            intent = (Intent) bundle;
        if (intent.hasExtra("Room")) {
            o.room = intent.getParcelableExtra("Room");
        }
    }
}
