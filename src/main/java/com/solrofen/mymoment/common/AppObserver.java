/*
 * Carries integer signals, such as those in ObserverID, from a sender to observing screens.
 */
package com.solrofen.mymoment.common;

import android.content.Context;

import java.util.Observable;

/**
 * Process-wide observable: setValue tells every observer, getValue gives the last value sent.
 */
public class AppObserver extends Observable {

    Context context;
    int nValue;

    public AppObserver(Context context) {
        this.context = context;
    }

    public void setValue(int nValue) {
        this.nValue = nValue;
        // setChanged must come first: Observable.notifyObservers does nothing unless the changed
        // flag is set, and it clears the flag afterwards.
        setChanged();
        notifyObservers(nValue);
    }

    public int getValue() {
        return nValue;
    }
}
