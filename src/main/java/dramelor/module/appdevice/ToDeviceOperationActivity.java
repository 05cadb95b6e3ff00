package dramelor.module.appdevice;

import android.os.Parcelable;

import com.zalmevik.device.activity.DeviceOperationActivity;

/**
 * Builder for DeviceOperationActivity. Room and device are passed as Parcelables through
 * DrameLor.intent, so they must be set before go().
 */
public final class ToDeviceOperationActivity {
    public ToDeviceOperationActivity() {
    }

    public ToDeviceOperationActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    /**
     * The keys "Room" and "Device" are capitalised and must match the target exactly.
     */
    public ToDeviceOperationActivity setRoom(Parcelable room) {
        DrameLor.intent.putExtra("Room", room);
        return this;
    }

    public ToDeviceOperationActivity setDevice(Parcelable device) {
        DrameLor.intent.putExtra("Device", device);
        return this;
    }

    public void go() {
        DrameLor.go(DeviceOperationActivity.class);
    }

    public void go(int requestCode) {
        DrameLor.go(DeviceOperationActivity.class, requestCode);
    }
}
