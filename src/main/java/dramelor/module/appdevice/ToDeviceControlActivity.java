/*
 * Adds a title and a Parcelable device to DrameLor.intent and passes DeviceControlActivity to
 * DrameLor.go.
 */
package dramelor.module.appdevice;

import android.os.Parcelable;

import com.zalmevik.device.activity.DeviceControlActivity;

/**
 * Builder for DeviceControlActivity. Setters must run before go(), since they fill DrameLor.intent.
 */
public final class ToDeviceControlActivity {
    public ToDeviceControlActivity() {
    }

    public ToDeviceControlActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    public ToDeviceControlActivity setDevice(Parcelable device) {
        // The key is a capitalised "Device", the same key the other device builders use, and it is
        // read back as a Parcelable.
        DrameLor.intent.putExtra("Device", device);
        return this;
    }

    public void go() {
        DrameLor.go(DeviceControlActivity.class);
    }

    public void go(int requestCode) {
        DrameLor.go(DeviceControlActivity.class, requestCode);
    }
}
