/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: there is no ad network, so
 * every load reports an error to its listener later on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Banner view. */
public class AdView extends View {
    private a_2 listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(d size) {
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
}
