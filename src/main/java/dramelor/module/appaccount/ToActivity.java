package dramelor.module.appaccount;

/**
 * Entry point for the account screens. Each method returns a new builder, but builders keep no
 * state of their own; every setter writes into the one static DrameLor.intent.
 */
public final class ToActivity {
    public ToEmailSentActivity toEmailSentActivity() {
        return new ToEmailSentActivity();
    }

    public ToDemoModeControlActivity toDemoModeControlActivity() {
        return new ToDemoModeControlActivity();
    }

    public ToPolicyListActivity toPolicyListActivity() {
        return new ToPolicyListActivity();
    }

    public ToReactivateMaiActivity toReactivateMaiActivity() {
        return new ToReactivateMaiActivity();
    }

    public ToWebviewActivity toWebviewActivity() {
        return new ToWebviewActivity();
    }

    /**
     * These are static fields, so the animations apply to whichever go() runs next, from any
     * builder.
     */
    public ToActivity setAnim(int enterAnim, int exitAnim) {
        DrameLor.enterAnim = enterAnim;
        DrameLor.exitAnim = exitAnim;
        return this;
    }

    /**
     * Flags are ORed into the shared intent and build up over several calls.
     */
    public ToActivity addFlags(int flags) {
        DrameLor.intent.addFlags(flags);
        return this;
    }
}
