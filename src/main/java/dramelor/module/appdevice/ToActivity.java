package dramelor.module.appdevice;

/**
 * Entry point for the device screens. Each method returns a new builder, but all of them write
 * into the single static DrameLor.intent. Extras left over from an earlier chain stay there unless
 * DrameLor clears them.
 */
public final class ToActivity {
    public ToSelectDeviceSSIDActivity toSelectDeviceSSIDActivity() {
        return new ToSelectDeviceSSIDActivity();
    }

    public ToShareDeviceActivity toShareDeviceActivity() {
        return new ToShareDeviceActivity();
    }

    public ToSelectRoomActivity toSelectRoomActivity() {
        return new ToSelectRoomActivity();
    }

    public ToDeviceControlActivity toDeviceControlActivity() {
        return new ToDeviceControlActivity();
    }

    public ToSelectDeviceTypeActivity toSelectDeviceTypeActivity() {
        return new ToSelectDeviceTypeActivity();
    }

    public ToAddDeviceGuideActivity toAddDeviceGuideActivity() {
        return new ToAddDeviceGuideActivity();
    }

    public ToDeviceOperationActivity toDeviceOperationActivity() {
        return new ToDeviceOperationActivity();
    }

    public ToBindDeviceFailureActivity toBindDeviceFailureActivity() {
        return new ToBindDeviceFailureActivity();
    }

    public ToSelectWifiActivity toSelectWifiActivity() {
        return new ToSelectWifiActivity();
    }

    public ToDeviceSettingActivity toDeviceSettingActivity() {
        return new ToDeviceSettingActivity();
    }

    /**
     * Kept in static fields, so the animations apply to the next go() from any builder.
     */
    public ToActivity setAnim(int enterAnim, int exitAnim) {
        DrameLor.enterAnim = enterAnim;
        DrameLor.exitAnim = exitAnim;
        return this;
    }

    /**
     * Flags are ORed into the shared intent, so repeated calls add to earlier flags rather than
     * replacing them.
     */
    public ToActivity addFlags(int flags) {
        DrameLor.intent.addFlags(flags);
        return this;
    }
}
