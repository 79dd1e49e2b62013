/*
 * Holds app-wide static values and a density conversion.
 */
package com.solrofen.mymoment.common;

import android.content.Context;

/**
 * Filled once by MMApplication at startup.
 */
public class Constant {

    public static String strDeviceID, strAppversion, strPackageName, strAppName, strCountryCode;
    public static int nAppversionCode;

    public static int dpToPx(Context context, int nDp) {
        // Rounds dp times screen density to whole pixels. At density 2.0, 5 dp gives 10 px; at
        // 1.5, 5 dp gives 7.5, rounded to 8.
        return Math.round(nDp * context.getResources().getDisplayMetrics().density);
    }
}
