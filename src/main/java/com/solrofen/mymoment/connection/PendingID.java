/*
 * Holds one public, static, non-final int, nOurApps, that starts at 1.
 */
package com.solrofen.mymoment.connection;

public class PendingID {
    public static int nOurApps = 1;
}
