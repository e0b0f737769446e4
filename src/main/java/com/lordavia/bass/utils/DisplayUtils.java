/*
 * Converts dp to pixels by multiplying by the screen's display density.
 */
package com.lordavia.bass.utils;

import android.content.Context;

public class DisplayUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
