/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: there is no ad network, so
 * every load reports an error to its listener later on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Interstitial ad. */
public class g {
    private a_2 listener;

    public g(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /** Load. */
    public void a(c request) {
        a_2.fail(listener);
    }

    public boolean isLoaded() {
        return false;
    }

    /** Is loading. */
    public boolean md() {
        return false;
    }

    public void show() {
    }
}
