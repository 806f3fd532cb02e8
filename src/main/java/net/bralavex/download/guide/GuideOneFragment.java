/*
 * Supplies the one mipmap image as this guide page for GuideFragment to display.
 */
package net.bralavex.download.guide;

import net.bralavex.download.R;

public class GuideOneFragment extends GuideFragment {

    @Override
    int getImageResId() {
        return R.mipmap.one;
    }

}
