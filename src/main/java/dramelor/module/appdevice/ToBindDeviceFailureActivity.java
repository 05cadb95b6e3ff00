/*
 * Sets a title, a device name and a flag on DrameLor.intent, then hands BindDeviceFailureActivity
 * to DrameLor.go.
 */
package dramelor.module.appdevice;

import com.zalmevik.device.activity.BindDeviceFailureActivity;

/**
 * Builder for BindDeviceFailureActivity. Setters fill DrameLor.intent and must run before go().
 */
public final class ToBindDeviceFailureActivity {
    public ToBindDeviceFailureActivity() {
    }

    public ToBindDeviceFailureActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    public ToBindDeviceFailureActivity setDeviceName(String deviceName) {
        DrameLor.intent.putExtra("deviceName", deviceName);
        return this;
    }

    /**
     * The flag is a String extra, not a boolean, so the receiver must read it with a String
     * getter.
     */
    public ToBindDeviceFailureActivity setFlag(String flag) {
        DrameLor.intent.putExtra("flag", flag);
        return this;
    }

    public void go() {
        DrameLor.go(BindDeviceFailureActivity.class);
    }

    public void go(int requestCode) {
        DrameLor.go(BindDeviceFailureActivity.class, requestCode);
    }
}
