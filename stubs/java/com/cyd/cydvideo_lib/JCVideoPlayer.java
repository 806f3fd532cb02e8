/*
 * Stand-in for the cydvideo_lib video player, which no registry here serves: a small working
 * replacement on the platform VideoView, written from the app's calls.
 */
package com.cyd.cydvideo_lib;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

/** A video with its title on top and a start button in the middle. */
public class JCVideoPlayer extends FrameLayout implements View.OnClickListener {
    private static JCVideoPlayer current;

    public ImageView ivStart;
    private final VideoView videoView;
    private final TextView titleView;
    private String url;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0x80000000);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        ivStart = new ImageView(context);
        ivStart.setImageResource(android.R.drawable.ic_media_play);
        ivStart.setOnClickListener(this);
        addView(ivStart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setUp(String url, String thumb, String title) {
        this.url = url;
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v == ivStart && url != null) {
            releaseAllVideos();
            current = this;
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
            ivStart.setVisibility(GONE);
        }
    }

    /** Stops whatever plays. */
    public static void releaseAllVideos() {
        if (current != null) {
            current.videoView.stopPlayback();
            current.ivStart.setVisibility(VISIBLE);
            current = null;
        }
    }
}
