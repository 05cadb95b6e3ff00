package dramelor.module.appmessage;

/**
 * Router of the message screens. from() starts a new chain with a fresh intent; the To*
 * builders write their extras into it and call go().
 */
public final class DrameLor {
    static android.content.Intent intent;
    private static android.content.Context context;
    
    private DrameLor() {
    }
    
    public static ToActivity from(android.content.Context ctx) {
        context = ctx;
        intent = new android.content.Intent();
        return new ToActivity();
    }
    
    static void go(java.lang.Class<?> target) {
        intent.setClass(context, target);
        context.startActivity(intent);
    }
    
    /**
     * Only an Activity can receive a result, so other contexts throw.
     */
    static void go(java.lang.Class<?> target, int reqCode) {
        if (!(context instanceof android.app.Activity)) {
            throw new IllegalArgumentException("startActivityForResult needs an Activity context");
        }
        intent.setClass(context, target);
        ((android.app.Activity) context).startActivityForResult(intent, reqCode);
    }
    
    /**
     * Fills the target's fields from its own intent through the generated <TargetClass>_DrameLor.
     * A target without one is left as it is.
     */
    @SuppressWarnings("unchecked")
    public static void inject(java.lang.Object target) {
        try {
            java.lang.Class<?> injector = java.lang.Class.forName(target.getClass().getName() + "_DrameLor");
            ((pers.victor.dramelor.DrameLorInjector<java.lang.Object>) injector.newInstance()).inject(target, null);
        } catch (java.lang.ClassNotFoundException e) {
            // no extras to inject
        } catch (java.lang.ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
    
}
