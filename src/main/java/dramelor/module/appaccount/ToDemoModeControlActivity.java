/*
 * Puts a title and a Parcelable device into the shared DrameLor.intent, then passes
 * DemoModeControlActivity to DrameLor.go, with or without a request code.
 */
package dramelor.module.appaccount;

import android.os.Parcelable;

import com.zalmevik.account.activity.DemoModeControlActivity;

/**
 * Builder for DemoModeControlActivity. Call its setters before go(), since go() starts from
 * DrameLor.intent.
 */
public final class ToDemoModeControlActivity {
    public ToDemoModeControlActivity() {
    }

    public ToDemoModeControlActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    public ToDemoModeControlActivity setDevice(Parcelable device) {
        // The key is a capitalised "Device", unlike "title", so the receiving screen must read
        // that exact spelling.
        DrameLor.intent.putExtra("Device", device);
        return this;
    }

    public void go() {
        DrameLor.go(DemoModeControlActivity.class);
    }

    public void go(int requestCode) {
        DrameLor.go(DemoModeControlActivity.class, requestCode);
    }
}
