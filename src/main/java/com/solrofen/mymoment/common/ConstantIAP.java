/*
 * Reads and writes one purchase flag for the frame product in a private preferences file.
 */
package com.solrofen.mymoment.common;

import android.content.Context;

/**
 * In-app products and what was bought, kept in SharedPreferences.
 */
public class ConstantIAP {

    /**
     * The product that unlocks 5, 10 and 15 FPS.
     */
    public static final String IAPFrame = "com.solrofen.mymoment.frame";

    /**
     * Name of the preferences file; mode 0 below is Context.MODE_PRIVATE.
     */
    private static final String strPrefName = "IAP";

    public static boolean getFramePurchase(Context context) {
        // Defaults to false, so a device that never saved a purchase reads it as not bought.
        return context.getSharedPreferences(strPrefName, 0).getBoolean(IAPFrame, false);
    }

    public static void saveFramePurchase(Context context, boolean isPurchased) {
        // apply writes to disk in the background, but getFramePurchase sees the new value at once.
        context.getSharedPreferences(strPrefName, 0).edit().putBoolean(IAPFrame, isPurchased).apply();
    }
}
