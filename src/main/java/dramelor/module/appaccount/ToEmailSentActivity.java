/*
 * Puts a title and an email address into the shared DrameLor.intent and passes EmailSentActivity
 * to DrameLor.go.
 */
package dramelor.module.appaccount;

import com.zalmevik.account.activity.EmailSentActivity;

/**
 * Builder for EmailSentActivity. Setters fill DrameLor.intent and must run before go().
 */
public final class ToEmailSentActivity {
    public ToEmailSentActivity() {
    }

    /**
     * Each setter replaces any earlier value under its key, so calling setTitle twice keeps only
     * the second title.
     */
    public ToEmailSentActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    public ToEmailSentActivity setEmail(String email) {
        DrameLor.intent.putExtra("email", email);
        return this;
    }

    public void go() {
        DrameLor.go(EmailSentActivity.class);
    }

    /**
     * Passes requestCode along with the target class to the two-argument DrameLor.go.
     */
    public void go(int requestCode) {
        DrameLor.go(EmailSentActivity.class, requestCode);
    }
}
