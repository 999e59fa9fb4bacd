/*
 * Small device helpers: converting dp to pixels by screen density, rounded, and checking the API
 * level.
 */
package sakh.com.utils;

import android.content.Context;
import android.os.Build;

public class AndroidUtils {

    public static int toDpi(Context context, int dp) {
        // For example, 8 dp at density 2.625 gives 21 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
