/*
 * Prepares the launch of SceneActionActivity with three string extras and a Parcelable device on
 * the static DrameLor.intent, then starts it through DrameLor.go. It uses the same keys as the
 * new-scene action builder, except that it has no selectedContent.
 */
package dramelor.module.appscene;

import com.zalmevik.scene.activity.SceneActionActivity;

/**
 * Setters write into the shared DrameLor.intent; call go() last.
 */
public final class ToSceneActionActivity {
    public ToSceneActionActivity setTitle(java.lang.String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }
    
    public ToSceneActionActivity setActionName(java.lang.String actionName) {
        DrameLor.intent.putExtra("actionName", actionName);
        return this;
    }
    
    public ToSceneActionActivity setProperty(java.lang.String property) {
        DrameLor.intent.putExtra("property", property);
        return this;
    }
    
    /**
     * putExtra accepts a null device and stores the key with a null value.
     */
    public ToSceneActionActivity setDevice(android.os.Parcelable device) {
        DrameLor.intent.putExtra("device", device);
        return this;
    }
    
    public void go() {
        DrameLor.go(SceneActionActivity.class);
    }
    
    public void go(int reqCode) {
        DrameLor.go(SceneActionActivity.class, reqCode);
    }
    
}
