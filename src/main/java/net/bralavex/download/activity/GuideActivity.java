/*
 * Shows four guide fragments in a swipeable pager. The pages are created once per onCreate and
 * held in a final array. The adapter returns them by position, so the page count is the array
 * length. FragmentPagerAdapter only asks getItem for a page the fragment manager does not already
 * hold. After the activity is recreated, the restored fragments may therefore be shown instead of
 * these new instances.
 */
package net.bralavex.download.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import net.bralavex.download.R;
import net.bralavex.download.guide.GuideFourFragment;
import net.bralavex.download.guide.GuideOneFragment;
import net.bralavex.download.guide.GuideThreeFragment;
import net.bralavex.download.guide.GuideTwoFragment;

/**
 * The four guide pages to swipe; a tap on any page marks the guide as seen and closes it.
 */
public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        // The array order is the swipe order: position 0 is the first guide page and position 3
        // the last.
        final Fragment[] pages = {new GuideOneFragment(), new GuideTwoFragment(),
                new GuideThreeFragment(), new GuideFourFragment()};
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
    }
}
