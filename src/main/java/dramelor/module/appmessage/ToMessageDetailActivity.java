/*
 * Builds the launch of MessageDetailActivity by storing four string extras (title, devName, time
 * and content) on the static DrameLor.intent, then hands the target class to DrameLor.go. The
 * builder keeps no fields, so the extras belong to the shared intent rather than to this object.
 */
package dramelor.module.appmessage;

import com.zalmevik.message.activity.MessageDetailActivity;

/**
 * Setters fill the shared DrameLor.intent and return this for chaining; call go() last.
 */
public final class ToMessageDetailActivity {
    public ToMessageDetailActivity setTitle(java.lang.String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }
    
    public ToMessageDetailActivity setDevName(java.lang.String devName) {
        DrameLor.intent.putExtra("devName", devName);
        return this;
    }
    
    public ToMessageDetailActivity setTime(java.lang.String time) {
        DrameLor.intent.putExtra("time", time);
        return this;
    }
    
    public ToMessageDetailActivity setContent(java.lang.String content) {
        DrameLor.intent.putExtra("content", content);
        return this;
    }
    
    public void go() {
        DrameLor.go(MessageDetailActivity.class);
    }
    
    public void go(int reqCode) {
        DrameLor.go(MessageDetailActivity.class, reqCode);
    }
    
}
