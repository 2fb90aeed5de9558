package com.cyvonex.app.playback.utils;

import android.content.Context;

/**
 * dp to px, rounded to the nearest pixel.
 */
public class DensityUtil {
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds half up. For example, 3 dp at density 1.5 is 4.5 px,
        // which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
