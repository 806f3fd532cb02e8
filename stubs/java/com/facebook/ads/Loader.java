/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: there is no ad
 * network, so every load reports an error to its listener later on the main thread.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What every ad of this stand-in does on a load: report "no network" later on the main thread. */
class Loader {

    static void fail(final a_2 ad, final Holder holder) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (holder.listener != null) {
                    holder.listener.a(ad, new b_2("No ad network in this build"));
                }
            }
        });
    }

    static class Holder {
        c listener;
    }
}
