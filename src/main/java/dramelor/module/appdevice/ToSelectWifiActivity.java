/*
 * Carries a title, a room id, a device SSID, a device name and a device type code, all Strings, in
 * DrameLor.intent and passes SelectWifiActivity to DrameLor.go.
 */
package dramelor.module.appdevice;

import com.zalmevik.device.activity.SelectWifiActivity;

/**
 * Builder for SelectWifiActivity. All values are String extras in DrameLor.intent and must be set
 * before go().
 */
public final class ToSelectWifiActivity {
    public ToSelectWifiActivity() {
    }

    public ToSelectWifiActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    /**
     * Keys "roomId", "deviceName" and "deviceTypeCode" match those written by
     * ToSelectDeviceSSIDActivity, so the same values can be forwarded under the same names.
     */
    public ToSelectWifiActivity setRoomId(String roomId) {
        DrameLor.intent.putExtra("roomId", roomId);
        return this;
    }

    /**
     * The SSID goes under "deviceSSID", a key that no other builder shown here writes.
     */
    public ToSelectWifiActivity setDeviceSSID(String deviceSSID) {
        DrameLor.intent.putExtra("deviceSSID", deviceSSID);
        return this;
    }

    public ToSelectWifiActivity setDeviceName(String deviceName) {
        DrameLor.intent.putExtra("deviceName", deviceName);
        return this;
    }

    public ToSelectWifiActivity setDeviceTypeCode(String deviceTypeCode) {
        DrameLor.intent.putExtra("deviceTypeCode", deviceTypeCode);
        return this;
    }

    public void go() {
        DrameLor.go(SelectWifiActivity.class);
    }

    public void go(int requestCode) {
        DrameLor.go(SelectWifiActivity.class, requestCode);
    }
}
