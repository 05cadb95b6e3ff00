/*
 * Prepares the launch of SceneSelectConditionActivity with a title, a string id and a Parcelable
 * device on the static DrameLor.intent, then starts it through DrameLor.go.
 */
package dramelor.module.appscene;

import com.zalmevik.scene.activity.SceneSelectConditionActivity;

/**
 * Setters write into the shared DrameLor.intent; call go() last.
 */
public final class ToSceneSelectConditionActivity {
    public ToSceneSelectConditionActivity setTitle(java.lang.String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }
    
    /**
     * Unlike the new-condition builder, this one also passes an id string, under the key "id".
     */
    public ToSceneSelectConditionActivity setId(java.lang.String id) {
        DrameLor.intent.putExtra("id", id);
        return this;
    }
    
    public ToSceneSelectConditionActivity setDevice(android.os.Parcelable device) {
        DrameLor.intent.putExtra("device", device);
        return this;
    }
    
    public void go() {
        DrameLor.go(SceneSelectConditionActivity.class);
    }
    
    public void go(int reqCode) {
        DrameLor.go(SceneSelectConditionActivity.class, reqCode);
    }
    
}
