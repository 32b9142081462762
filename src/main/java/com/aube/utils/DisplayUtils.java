/*
 * Converts dp to whole pixels using the system display density, rounding to the nearest.
 */
package com.aube.utils;

import android.content.res.Resources;

public class DisplayUtils {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
