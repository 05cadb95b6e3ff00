package dramelor.module.appmessage;

/**
 * Entry point for the message screens; the builder it returns writes into the shared static
 * DrameLor.intent.
 */
public final class ToActivity {
    public ToMessageDetailActivity toMessageDetailActivity() {
        return new ToMessageDetailActivity();
    }
    
}
