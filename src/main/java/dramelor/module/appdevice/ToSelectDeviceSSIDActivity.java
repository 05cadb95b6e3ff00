/*
 * Holds a title, a password, a device name, a device type code and a room id for the SSID screen
 * as extras of DrameLor.intent, then passes SelectDeviceSSIDActivity to DrameLor.go.
 */
package dramelor.module.appdevice;

import com.zalmevik.device.activity.SelectDeviceSSIDActivity;

/**
 * Builder for SelectDeviceSSIDActivity. All five values are String extras in DrameLor.intent and
 * must be set before go().
 */
public final class ToSelectDeviceSSIDActivity {
    public ToSelectDeviceSSIDActivity() {
    }

    public ToSelectDeviceSSIDActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    /**
     * The password is placed in the intent as plain text under "password" and goes with it to the
     * next screen.
     */
    public ToSelectDeviceSSIDActivity setPassword(String password) {
        DrameLor.intent.putExtra("password", password);
        return this;
    }

    public ToSelectDeviceSSIDActivity setDeviceName(String deviceName) {
        DrameLor.intent.putExtra("deviceName", deviceName);
        return this;
    }

    public ToSelectDeviceSSIDActivity setDeviceTypeCode(String deviceTypeCode) {
        DrameLor.intent.putExtra("deviceTypeCode", deviceTypeCode);
        return this;
    }

    /**
     * roomId is a String here, while other builders pass a room as a Parcelable under "Room", so
     * the two keys are not interchangeable.
     */
    public ToSelectDeviceSSIDActivity setRoomId(String roomId) {
        DrameLor.intent.putExtra("roomId", roomId);
        return this;
    }

    /**
     * Setters left uncalled add no extra for their key.
     */
    public void go() {
        DrameLor.go(SelectDeviceSSIDActivity.class);
    }

    public void go(int requestCode) {
        DrameLor.go(SelectDeviceSSIDActivity.class, requestCode);
    }
}
