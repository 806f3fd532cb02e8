/*
 * Video player screen. initPlayer reads the "tag" and "imgurl" extras, sets up the player with the
 * entries at indices 0, 1 and 2, and starts playback; it finishes the activity if there is no URL.
 * Two banners and the splash ad are requested in onCreate. For tag 1 the download menu item is
 * hidden; otherwise the same array is kept in videoInfo for the download action. Videos are
 * released on both pause and destroy.
 */
package net.bralavex.download.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cyd.cydvideo_lib.JCVideoPlayer;

import net.bralavex.download.R;
import net.bralavex.download.bridge.VideoJsInterface;

public class PlayVideoActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    private Toolbar toolbar;
    private String[] videoInfo;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video);
        initToolbar();
        initPlayer();
        loadFacebookBanner(R.string.play_top_banner_ad_fbunitId,R.string.play_top_banner_ad_mobeunitId,(ViewGroup) findViewById(R.id.play_top_banner));
        loadFacebookBanner(R.string.play_bottom_banner_ad_fbunitId,R.string.play_bottom_banner_ad_mobeunitId,(ViewGroup) findViewById(R.id.play_bottom_banner));
        loadSplashAd();

    }


    private void initPlayer() {
        int tag = getIntent().getIntExtra("tag", -1);
        String[] imgurl = getIntent().getStringArrayExtra("imgurl");
        if (tag == 1) {
            toolbar.getMenu().findItem(R.id.download_video).setVisible(false);
        } else {
            // videoInfo is set only when tag is not 1. When tag is 1, the download item, its only
            // reader, is hidden.
            videoInfo = imgurl;
        }
        // A missing array or an empty first entry closes the screen. Otherwise the array needs at
        // least three entries.
        if (imgurl != null && !imgurl[0].equals("")) {
        JCVideoPlayer jcVideoPlayer = (JCVideoPlayer) findViewById(R.id.play);
        jcVideoPlayer.setUp(imgurl[0], imgurl[1], imgurl[2]);
            // Passing the start button to onClick begins playback without a user tap.
            jcVideoPlayer.onClick(jcVideoPlayer.ivStart);
        }else {
            finish();
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.play_toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_close_white_24dp);
        toolbar.inflateMenu(R.menu.play_menu);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download_video: {
                // The argument order differs from imgurl: URL first, then the name at index 2,
                // then the icon URL at index 1.
                new VideoJsInterface(this).downloadVideo(videoInfo[0], videoInfo[2],videoInfo[1]);
                break;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCVideoPlayer.releaseAllVideos();
    }
}
