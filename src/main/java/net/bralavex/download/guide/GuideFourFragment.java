/*
 * Supplies the four mipmap image as this guide page for GuideFragment to display.
 */
package net.bralavex.download.guide;

import net.bralavex.download.R;

public class GuideFourFragment extends GuideFragment {
    @Override
    int getImageResId() {
        return R.mipmap.four;
    }
}
