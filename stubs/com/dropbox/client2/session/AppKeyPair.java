/*
 * Stand-in for the Dropbox SDK's app key pair (the SDK isn't served and its server can't be had).
 */
package com.dropbox.client2.session;

public class AppKeyPair {

    public final String key, secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
