/*
 * Builds the store address from the build's application id, so it follows whatever id the build
 * sets.
 */
package com.solrofen.mymoment.common;

import com.solrofen.MyMovementAndroid.BuildConfig;

public class ConstantUrl {

    /**
     * The app's store page, given in the share text.
     */
    public static String strAppUrl = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
}
