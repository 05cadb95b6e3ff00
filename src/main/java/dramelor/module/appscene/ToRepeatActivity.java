/*
 * Carries a title and a repeat value, both strings, to RepeatActivity on the static
 * DrameLor.intent, then starts it through DrameLor.go.
 */
package dramelor.module.appscene;

import com.zalmevik.scene.activity.RepeatActivity;

/**
 * Setters write into the shared DrameLor.intent before go().
 */
public final class ToRepeatActivity {
    public ToRepeatActivity setTitle(java.lang.String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }
    
    /**
     * No parsing or checking happens here; the string goes into the intent as given.
     */
    public ToRepeatActivity setRepeat(java.lang.String repeat) {
        DrameLor.intent.putExtra("repeat", repeat);
        return this;
    }
    
    public void go() {
        DrameLor.go(RepeatActivity.class);
    }
    
    public void go(int reqCode) {
        DrameLor.go(RepeatActivity.class, reqCode);
    }
    
}
