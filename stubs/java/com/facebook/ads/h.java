/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: there is no ad
 * network, so every load reports an error to its listener later on the main thread.
 */
package com.facebook.ads;

import android.content.Context;

/** Interstitial ad. */
public class h implements a_2 {
    private final Loader.Holder holder = new Loader.Holder();

    public h(Context context, String placementId) {
    }

    public void a(i listener) {
        holder.listener = listener;
    }

    /** Load. */
    public void ed() {
        Loader.fail(this, holder);
    }

    /** Is loaded. */
    public boolean ej() {
        return false;
    }

    /** Show. */
    public boolean ek() {
        return false;
    }

    public void destroy() {
    }
}
