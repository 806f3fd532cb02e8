/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: there is no ad
 * network, so every load reports an error to its listener later on the main thread.
 */
package com.facebook.ads;

/** A load error. */
public class b_2 {
    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    /** The error message. */
    public String dV() {
        return message;
    }
}
