/*
 * Fills DrameLor.intent with a title, a device type code and a device name, then passes
 * AddDeviceGuideActivity to DrameLor.go.
 */
package dramelor.module.appdevice;

import com.zalmevik.device.activity.AddDeviceGuideActivity;

/**
 * Builder for AddDeviceGuideActivity. Setters write into DrameLor.intent and must come before go().
 */
public final class ToAddDeviceGuideActivity {
    public ToAddDeviceGuideActivity() {
    }

    public ToAddDeviceGuideActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    /**
     * The device type code travels as a String under "deviceTypeCode", the same key the SSID and
     * Wi-Fi builders use.
     */
    public ToAddDeviceGuideActivity setDeviceTypeCode(String deviceTypeCode) {
        DrameLor.intent.putExtra("deviceTypeCode", deviceTypeCode);
        return this;
    }

    /**
     * Calling this again replaces the earlier name.
     */
    public ToAddDeviceGuideActivity setDeviceName(String deviceName) {
        DrameLor.intent.putExtra("deviceName", deviceName);
        return this;
    }

    public void go() {
        DrameLor.go(AddDeviceGuideActivity.class);
    }

    public void go(int requestCode) {
        DrameLor.go(AddDeviceGuideActivity.class, requestCode);
    }
}
