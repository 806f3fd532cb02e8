/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: there is no ad
 * network, so every load reports an error to its listener later on the main thread.
 */
package com.facebook.ads;

/** Interstitial listener: e displayed, f dismissed. */
public interface i extends c {
    void e(a_2 ad);

    void f(a_2 ad);
}
