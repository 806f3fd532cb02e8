/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: there is no ad network, so
 * every load reports an error to its listener later on the main thread.
 */
package com.google.android.gms.ads;

/** Banner size. */
public class d {
    public static final d afd = new d();
}
