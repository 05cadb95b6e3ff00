// Stand-in for the absent status-bar helper library com.jaeger.library: the two calls the screens make.
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class StatusBarUtil {

    /** Lays the screen out under a transparent status bar; the view that should clear it is unused here. */
    public static void setTransparentForImageViewInFragment(Activity activity, View needOffsetView) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Dark status-bar icons on a light screen. */
    public static void setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
