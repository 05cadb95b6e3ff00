/*
 * Puts a title, a content type and a showButton flag into DrameLor.intent and hands
 * PolicyListActivity to DrameLor.go.
 */
package dramelor.module.appaccount;

import com.zalmevik.account.activity.PolicyListActivity;

/**
 * Builder for PolicyListActivity. Extras are written into DrameLor.intent and must be set before
 * go().
 */
public final class ToPolicyListActivity {
    public ToPolicyListActivity() {
    }

    public ToPolicyListActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    /**
     * contentType is passed as a free String, and any checking of its value is left to the
     * receiving screen.
     */
    public ToPolicyListActivity setContentType(String contentType) {
        DrameLor.intent.putExtra("contentType", contentType);
        return this;
    }

    public ToPolicyListActivity setShowButton(boolean showButton) {
        // Stored as a boolean extra, so the receiver must read it back as a boolean, not as a
        // String.
        DrameLor.intent.putExtra("showButton", showButton);
        return this;
    }

    public void go() {
        DrameLor.go(PolicyListActivity.class);
    }

    public void go(int requestCode) {
        DrameLor.go(PolicyListActivity.class, requestCode);
    }
}
