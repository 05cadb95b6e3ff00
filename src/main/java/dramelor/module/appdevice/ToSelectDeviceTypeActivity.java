/*
 * Sets a title and a "from" marker on DrameLor.intent and passes SelectDeviceTypeActivity to
 * DrameLor.go.
 */
package dramelor.module.appdevice;

import com.zalmevik.device.activity.SelectDeviceTypeActivity;

/**
 * Builder for SelectDeviceTypeActivity. Setters write into DrameLor.intent and must run before
 * go().
 */
public final class ToSelectDeviceTypeActivity {
    public ToSelectDeviceTypeActivity() {
    }

    public ToSelectDeviceTypeActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    /**
     * "from" is a free String, and the receiving screen decides what each value means.
     */
    public ToSelectDeviceTypeActivity setFrom(String from) {
        DrameLor.intent.putExtra("from", from);
        return this;
    }

    public void go() {
        DrameLor.go(SelectDeviceTypeActivity.class);
    }

    public void go(int requestCode) {
        DrameLor.go(SelectDeviceTypeActivity.class, requestCode);
    }
}
