/*
 * Assembles the launch of NewSceneActionActivity by writing four string extras and one Parcelable
 * device to the static DrameLor.intent. go() then passes the target class to DrameLor.go, with or
 * without a request code. The object itself stores nothing, so discarding it loses no data.
 */
package dramelor.module.appscene;

import com.zalmevik.scene.activity.NewSceneActionActivity;

/**
 * Setters write into the shared DrameLor.intent and return this; all must run before go().
 */
public final class ToNewSceneActionActivity {
    public ToNewSceneActionActivity setTitle(java.lang.String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }
    
    /**
     * Calling a setter twice replaces the earlier value, since putExtra overwrites an existing
     * key.
     */
    public ToNewSceneActionActivity setActionName(java.lang.String actionName) {
        DrameLor.intent.putExtra("actionName", actionName);
        return this;
    }
    
    public ToNewSceneActionActivity setProperty(java.lang.String property) {
        DrameLor.intent.putExtra("property", property);
        return this;
    }
    
    public ToNewSceneActionActivity setDevice(android.os.Parcelable device) {
        DrameLor.intent.putExtra("device", device);
        return this;
    }
    
    public ToNewSceneActionActivity setSelectedContent(java.lang.String selectedContent) {
        DrameLor.intent.putExtra("selectedContent", selectedContent);
        return this;
    }
    
    public void go() {
        DrameLor.go(NewSceneActionActivity.class);
    }
    
    public void go(int reqCode) {
        DrameLor.go(NewSceneActionActivity.class, reqCode);
    }
    
}
