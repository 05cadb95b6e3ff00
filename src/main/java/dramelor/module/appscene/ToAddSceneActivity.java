/*
 * Prepares the launch of AddSceneActivity by placing a title, an isEdit boolean and a Parcelable
 * scene on the static DrameLor.intent, then leaves the start to DrameLor.go.
 */
package dramelor.module.appscene;

import com.zalmevik.scene.activity.AddSceneActivity;

/**
 * Setters write into the shared DrameLor.intent; call them before go().
 */
public final class ToAddSceneActivity {
    public ToAddSceneActivity setTitle(java.lang.String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }
    
    public ToAddSceneActivity setIsEdit(boolean isEdit) {
        DrameLor.intent.putExtra("isEdit", isEdit);
        return this;
    }
    
    /**
     * The receiver reads this back under the key "scene", so the key spelling must match on both
     * sides.
     */
    public ToAddSceneActivity setScene(android.os.Parcelable scene) {
        DrameLor.intent.putExtra("scene", scene);
        return this;
    }
    
    public void go() {
        DrameLor.go(AddSceneActivity.class);
    }
    
    public void go(int reqCode) {
        DrameLor.go(AddSceneActivity.class, reqCode);
    }
    
}
