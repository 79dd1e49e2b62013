/*
 * Constants shared between AppObserver's senders and its observers.
 */
package com.solrofen.mymoment.common;

/**
 * Values sent through AppObserver to the screens that observe it.
 */
public class ObserverID {
    public static final int nvideoPause = 1;
}
