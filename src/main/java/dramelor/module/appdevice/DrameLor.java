package dramelor.module.appdevice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import pers.victor.dramelor.DrameLorInjector;

/**
 * Router of the device screens. from() starts a new chain with a fresh intent; the To* builders
 * write their extras into it and call go().
 */
public final class DrameLor {
    static Intent intent;
    static int enterAnim = -1, exitAnim = -1;
    private static Context context;

    private DrameLor() {
    }

    public static ToActivity from(Context ctx) {
        context = ctx;
        intent = new Intent();
        return new ToActivity();
    }

    static void go(Class<?> target) {
        intent.setClass(context, target);
        context.startActivity(intent);
        transition();
    }

    /**
     * Only an Activity can receive a result, so other contexts throw.
     */
    static void go(Class<?> target, int requestCode) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("startActivityForResult needs an Activity context");
        }
        intent.setClass(context, target);
        ((Activity) context).startActivityForResult(intent, requestCode);
        transition();
    }

    /**
     * Applies the pair from ToActivity.setAnim once, then forgets it.
     */
    private static void transition() {
        if (enterAnim >= 0 && exitAnim >= 0) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
        enterAnim = -1;
        exitAnim = -1;
    }

    /**
     * Fills the target's fields from its own intent through the generated <TargetClass>_DrameLor.
     * A target without one is left as it is.
     */
    @SuppressWarnings("unchecked")
    public static void inject(Object target) {
        try {
            Class<?> injector = Class.forName(target.getClass().getName() + "_DrameLor");
            ((DrameLorInjector<Object>) injector.newInstance()).inject(target, null);
        } catch (ClassNotFoundException e) {
            // no extras to inject
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
