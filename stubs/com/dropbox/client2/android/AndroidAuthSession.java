/*
 * Stand-in for the Dropbox SDK's Android session (the SDK isn't served and its server can't be had).
 * Sign-in is not rebuilt: starting it leaves the session authenticated, as if the user agreed,
 * and finishAuthentication links it.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {

    private final AppKeyPair appKeyPair;
    private boolean isAuthenticated, isLinked;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    public boolean isLinked() {
        return isLinked;
    }

    /**
     * Opens no browser or Dropbox app as the SDK does; the context is ignored.
     */
    public void startOAuth2Authentication(Context context) {
        isAuthenticated = true;
    }

    public boolean authenticationSuccessful() {
        return isAuthenticated;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (!isAuthenticated)
            throw new IllegalStateException("no sign-in to finish for " + appKeyPair.key);
        isLinked = true;
    }
}
