/*
 * Adds a title plus a Parcelable room and device to DrameLor.intent, then passes
 * SelectRoomActivity to DrameLor.go.
 */
package dramelor.module.appdevice;

import android.os.Parcelable;

import com.zalmevik.device.activity.SelectRoomActivity;

/**
 * Builder for SelectRoomActivity. Room and device are Parcelables written into DrameLor.intent
 * before go().
 */
public final class ToSelectRoomActivity {
    public ToSelectRoomActivity() {
    }

    public ToSelectRoomActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    /**
     * Any Parcelable is accepted, so the receiver's cast decides whether the type fits.
     */
    public ToSelectRoomActivity setRoom(Parcelable room) {
        DrameLor.intent.putExtra("Room", room);
        return this;
    }

    public ToSelectRoomActivity setDevice(Parcelable device) {
        DrameLor.intent.putExtra("Device", device);
        return this;
    }

    public void go() {
        DrameLor.go(SelectRoomActivity.class);
    }

    public void go(int requestCode) {
        DrameLor.go(SelectRoomActivity.class, requestCode);
    }
}
