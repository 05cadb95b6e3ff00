/*
 * Writes a title and an account string into DrameLor.intent and passes ReactivateMaiActivity to
 * DrameLor.go.
 */
package dramelor.module.appaccount;

import com.zalmevik.account.activity.ReactivateMaiActivity;

/**
 * Builder for ReactivateMaiActivity. Setters must run before go(), since they fill the shared
 * DrameLor.intent.
 */
public final class ToReactivateMaiActivity {
    public ToReactivateMaiActivity() {
    }

    public ToReactivateMaiActivity setTitle(String title) {
        DrameLor.intent.putExtra("title", title);
        return this;
    }

    public ToReactivateMaiActivity setAccount(String account) {
        // The value is stored under "account" as given; a null stays null.
        DrameLor.intent.putExtra("account", account);
        return this;
    }

    public void go() {
        DrameLor.go(ReactivateMaiActivity.class);
    }

    public void go(int requestCode) {
        DrameLor.go(ReactivateMaiActivity.class, requestCode);
    }
}
