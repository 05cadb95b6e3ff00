/*
 * Collects two title strings, a URL and two boolean flags as extras of DrameLor.intent, then
 * passes WebviewActivity to DrameLor.go.
 */
package dramelor.module.appaccount;

import com.zalmevik.account.activity.WebviewActivity;

/**
 * Builder for WebviewActivity. All extras go into DrameLor.intent and must be set before go().
 */
public final class ToWebviewActivity {
    public ToWebviewActivity() {
    }

    public ToWebviewActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    /**
     * Uses the separate key "title_text", so setTitle and setTitle_text can both be used without
     * one replacing the other.
     */
    public ToWebviewActivity setTitle_text(String title_text) {
        DrameLor.intent.putExtra("title_text", title_text);
        return this;
    }

    public ToWebviewActivity setUrl(String url) {
        DrameLor.intent.putExtra("url", url);
        return this;
    }

    /**
     * "tag" and "isUpdate" are boolean extras and must be read back as booleans.
     */
    public ToWebviewActivity setTag(boolean tag) {
        DrameLor.intent.putExtra("tag", tag);
        return this;
    }

    public ToWebviewActivity setIsUpdate(boolean isUpdate) {
        DrameLor.intent.putExtra("isUpdate", isUpdate);
        return this;
    }

    public void go() {
        DrameLor.go(WebviewActivity.class);
    }

    public void go(int requestCode) {
        DrameLor.go(WebviewActivity.class, requestCode);
    }
}
