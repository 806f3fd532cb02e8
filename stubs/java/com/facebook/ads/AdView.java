/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: there is no ad
 * network, so every load reports an error to its listener later on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Banner view. */
public class AdView extends View implements a_2 {
    private final Loader.Holder holder = new Loader.Holder();

    public AdView(Context context, String placementId, e size) {
        super(context);
    }

    public void setAdListener(c listener) {
        holder.listener = listener;
    }

    /** Load. */
    public void ed() {
        Loader.fail(this, holder);
    }
}
