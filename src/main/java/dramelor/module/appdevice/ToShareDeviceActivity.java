/*
 * Writes a title and a device id into DrameLor.intent and passes ShareDeviceActivity to
 * DrameLor.go.
 */
package dramelor.module.appdevice;

import com.zalmevik.device.activity.ShareDeviceActivity;

/**
 * Builder for ShareDeviceActivity. Setters fill DrameLor.intent and must be called before go().
 */
public final class ToShareDeviceActivity {
    public ToShareDeviceActivity() {
    }

    public ToShareDeviceActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    /**
     * The device is identified by a String id, not by the Parcelable "Device" extra the control
     * builders use.
     */
    public ToShareDeviceActivity setDeviceId(String deviceId) {
        DrameLor.intent.putExtra("deviceId", deviceId);
        return this;
    }

    public void go() {
        DrameLor.go(ShareDeviceActivity.class);
    }

    public void go(int requestCode) {
        DrameLor.go(ShareDeviceActivity.class, requestCode);
    }
}
