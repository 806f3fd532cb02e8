/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: there is no ad
 * network, so every load reports an error to its listener later on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/** Native ad; never loaded, so its texts are empty. */
public class k implements a_2 {
    private final Loader.Holder holder = new Loader.Holder();

    public k(Context context, String placementId) {
    }

    public void setAdListener(c listener) {
        holder.listener = listener;
    }

    /** Load. */
    public void ed() {
        Loader.fail(this, holder);
    }

    /** Title. */
    public String ez() {
        return "";
    }

    /** Social context. */
    public String eC() {
        return "";
    }

    /** Body. */
    public String eA() {
        return "";
    }

    /** Call to action. */
    public String eB() {
        return "";
    }

    /** Icon. */
    public String ex() {
        return null;
    }

    /** Shows the icon in the view. */
    public static void a(String icon, ImageView view) {
    }

    /** Registers the views that take clicks. */
    public void a(View view, List<View> clickableViews) {
    }
}
