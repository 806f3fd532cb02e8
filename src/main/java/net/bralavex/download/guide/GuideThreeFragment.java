/*
 * Supplies the three mipmap image as this guide page for GuideFragment to display.
 */
package net.bralavex.download.guide;

import net.bralavex.download.R;

public class GuideThreeFragment extends GuideFragment {
    @Override
    int getImageResId() {
        return R.mipmap.three;
    }
}
