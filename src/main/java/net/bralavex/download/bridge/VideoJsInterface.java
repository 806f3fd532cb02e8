/*
 * Turns calls from page JavaScript into native actions on a found video. processVideo moves to the
 * UI thread, unwraps the icon value with format, and shows a dialog with cancel, play and
 * download. Play opens PlayVideoActivity. Download hands a VideoBean to DownloadHelper and posts
 * an EventBean. processImg only records the last poster URL. downloadVideo offers the same
 * download path with just cancel and ok.
 */
package net.bralavex.download.bridge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import net.bralavex.download.R;
import net.bralavex.download.activity.PlayVideoActivity;
import net.bralavex.download.bean.EventBean;
import net.bralavex.download.bean.VideoBean;
import net.bralavex.download.storage.DownloadHelper;

import org.greenrobot.eventbus.EventBus;

public class VideoJsInterface {
    /**
     * Static, so the latest value from any instance overwrites earlier ones.
     */
    public static String posterUrl;
    private Context context;

    public VideoJsInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void processVideo(final String vidData, final String vidID, final String rawIcon) {
        // The dialog can only be built on the UI thread, so a call from the bridge is passed on.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-invokes this same method on the main thread with the same arguments, so the
            // second pass skips this branch.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    processVideo(vidData, vidID, rawIcon);
                }
            });
            return;
        }
        // Computed once so that play and download both use the decoded, unwrapped icon URL.
        final String iconUrl = format(rawIcon);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialogtitle);
        builder.setNeutralButton(R.string.cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.play, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, R.string.startplaying, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, PlayVideoActivity.class);
                // The receiving activity has to read this array by position: video data first,
                // icon URL second, id third.
                intent.putExtra("imgurl", new String[]{vidData, iconUrl, vidID});
                context.startActivity(intent);
            }
        });
        builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoBean videoInfo = new VideoBean();
                videoInfo.iconUrl = iconUrl;
                videoInfo.videoId = vidID;
                // Built from the id, e.g. id 123 gives FV-Download-123.mp4; DownloadHelper later
                // swaps any slash for an underscore.
                videoInfo.name = "FV-Download-" + vidID + ".mp4";
                videoInfo.videoUrl = vidData;
                DownloadHelper.startDownload(videoInfo);
                Toast.makeText(context, R.string.startdownload, Toast.LENGTH_SHORT).show();
                // Posts the same -999 EventBean that DownloadFinishListener posts when a download
                // completes.
                EventBus.getDefault().post(new EventBean(-999));
            }
        });
        builder.create().show();
    }

    @JavascriptInterface
    public void processImg(String url) {
        Log.e("TGA", "图片地址" + url);
        posterUrl = url;
    }

    // Decodes the value and strips a surrounding url("...") wrapper if present
    private String format(String data) {
        String decoded = Uri.decode(data);
        if (decoded.endsWith("\")")) {
            decoded = decoded.substring(5, decoded.lastIndexOf("\""));
        }
        return decoded;
    }

    public void downloadVideo(final String vidData, final String vidID, final String iconUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.paly_download);
        builder.setNeutralButton(R.string.cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoBean videoInfo = new VideoBean();
                videoInfo.iconUrl = iconUrl;
                videoInfo.videoId = vidID;
                videoInfo.name = "FV-Download-" + vidID + ".mp4";
                videoInfo.videoUrl = vidData;
                DownloadHelper.startDownload(videoInfo);
                Toast.makeText(context, R.string.startdownload, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new EventBean(-999));
            }
        });
        builder.create().show();
    }

}
