package dramelor.module.apphome;

import com.zalmevik.home.activity.RoomSettingActivity;

/**
 * Each setter writes into the shared static DrameLor.intent, so every setter must run before go().
 */
public final class ToRoomSettingActivity {
    public ToRoomSettingActivity setTitle(java.lang.String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }
    
    public ToRoomSettingActivity setRoom(android.os.Parcelable room) {
        // The key is capitalised "Room"; extra keys are case-sensitive.
        DrameLor.intent.putExtra("Room", room);
        return this;
    }
    
    public void go() {
        DrameLor.go(RoomSettingActivity.class);
    }
    
    public void go(int reqCode) {
        DrameLor.go(RoomSettingActivity.class, reqCode);
    }
    
}
