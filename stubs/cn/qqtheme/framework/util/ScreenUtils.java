// Stand-in for the absent wheel-picker library cn.qqtheme.framework: screen size.
package cn.qqtheme.framework.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    public static DisplayMetrics displayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int widthPixels(Context context) {
        return displayMetrics(context).widthPixels;
    }
}
