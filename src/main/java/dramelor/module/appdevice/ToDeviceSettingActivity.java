/*
 * Adds a title, a room and a device, the last two as Parcelables, to DrameLor.intent and hands
 * DeviceSettingActivity to DrameLor.go.
 */
package dramelor.module.appdevice;

import android.os.Parcelable;

import com.zalmevik.device.activity.DeviceSettingActivity;

/**
 * Builder for DeviceSettingActivity. Room and device are Parcelables put into DrameLor.intent
 * before go().
 */
public final class ToDeviceSettingActivity {
    public ToDeviceSettingActivity() {
    }

    public ToDeviceSettingActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    public ToDeviceSettingActivity setRoom(Parcelable room) {
        // The keys "Room" and "Device" are capitalised, and the receiver must read them with that
        // exact case.
        DrameLor.intent.putExtra("Room", room);
        return this;
    }

    public ToDeviceSettingActivity setDevice(Parcelable device) {
        DrameLor.intent.putExtra("Device", device);
        return this;
    }

    public void go() {
        DrameLor.go(DeviceSettingActivity.class);
    }

    /**
     * Differs from go() only in passing requestCode on to DrameLor.go.
     */
    public void go(int requestCode) {
        DrameLor.go(DeviceSettingActivity.class, requestCode);
    }
}
