/*
 * Prepares the launch of NewSceneSelectConditionActivity with a title and a Parcelable device on
 * the static DrameLor.intent, then starts it through DrameLor.go.
 */
package dramelor.module.appscene;

import com.zalmevik.scene.activity.NewSceneSelectConditionActivity;

/**
 * Sets title and device on the shared DrameLor.intent; call setters before go().
 */
public final class ToNewSceneSelectConditionActivity {
    public ToNewSceneSelectConditionActivity setTitle(java.lang.String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }
    
    public ToNewSceneSelectConditionActivity setDevice(android.os.Parcelable device) {
        DrameLor.intent.putExtra("device", device);
        return this;
    }
    
    public void go() {
        DrameLor.go(NewSceneSelectConditionActivity.class);
    }
    
    /**
     * Forwards reqCode unchanged along with the target class; this builder adds no extra for it.
     */
    public void go(int reqCode) {
        DrameLor.go(NewSceneSelectConditionActivity.class, reqCode);
    }
    
}
