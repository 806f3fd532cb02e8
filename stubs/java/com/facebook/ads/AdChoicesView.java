/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: there is no ad
 * network, so every load reports an error to its listener later on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    public AdChoicesView(Context context, k nativeAd, boolean expandable) {
        super(context);
    }
}
