// Stand-in for the absent wheel-picker library cn.qqtheme.framework: unit conversion.
package cn.qqtheme.framework.util;

import android.content.Context;

public final class ConvertUtils {

    /** dp to pixels, rounded. */
    public static int toPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
