/*
 * Turns a watch-page URL into a download. loadVideoByUrl takes the id, requestVideoInfo fetches
 * JSON info over HTTP, parseVideoInfo builds a YuBean of non-DASH video formats, and
 * showFormatChoice lets the user pick one and starts it through DownloadHelper. The request
 * callbacks share progressDialog: onStart opens it and each result handler closes it. A missing
 * id, a failed request, unparseable JSON and an empty format list all end in the same failure
 * toast.
 */
package net.bralavex.download.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.bralavex.download.R;
import net.bralavex.download.bean.EventBean;
import net.bralavex.download.bean.VideoBean;
import net.bralavex.download.bean.YuBean;
import net.bralavex.download.bean.YuVid;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfoLoader {

    private Context mContext;

    /**
     * Created anew in onStart; the handlers dismiss whatever instance is stored here at that
     * moment, so overlapping requests share this one field.
     */
    ProgressDialog progressDialog;

    public VideoInfoLoader(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Takes the id from the "v" query parameter wherever it stands; e.g. ".../watch?v=abc&t=5"
     * and ".../watch?t=5&v=abc" both yield "abc". A URL without one shows the failure toast.
     */
    public void loadVideoByUrl(String videoURL) {
        String videoId = Uri.parse(videoURL).getQueryParameter("v");
        if (videoId == null) {
            showFormatChoice(null);
            return;
        }
        requestVideoInfo("http://www.youtudownloader.com/hvideo/?a=" + videoId);
    }

    private void requestVideoInfo(String strUrl) {
        // IF_NONE_CACHE_REQUEST answers from OkGo's cache when an entry exists and goes to the
        // network otherwise, so a repeated id may be served by onCacheSuccess instead of
        // onSuccess.
        OkGo.<String>get(strUrl)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(new Callback<String>() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        // Stays on screen for the whole request; the success and error handlers
                        // dismiss it.
                        progressDialog = ProgressDialog.show(mContext, "", "get video info...", true);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        try {
                            // Dismissing after the parse keeps the spinner up while the JSON is
                            // read; a null result still reaches showFormatChoice, which shows the
                            // failure toast.
                            YuBean info = parseVideoInfo(body);
                            progressDialog.dismiss();
                            showFormatChoice(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            showFormatChoice(null);
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        // Treats a cached body exactly as onSuccess treats a network one, so the
                        // two handlers need to stay matched.
                        String body = response.body();
                        try {
                            YuBean info = parseVideoInfo(body);
                            progressDialog.dismiss();
                            showFormatChoice(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            showFormatChoice(null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed request gets the same toast as an unparseable body.
                        progressDialog.dismiss();
                        showFormatChoice(null);
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void uploadProgress(Progress progress) {
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                    }

                    @Override
                    public String convertResponse(okhttp3.Response response) throws IOException {
                        // Reads the whole body into memory and decodes it with the platform
                        // default charset.
                        return new String(response.body().bytes());
                    }
                });
    }

    /**
     * Builds a single-choice dialog of the playable formats; a null info, or one without a
     * playable format, shows a failure toast instead.
     */
    private void showFormatChoice(final YuBean info) {
        // isEmpty runs on getVidList, which parseVideoInfo always sets whenever it returns a bean.
        if (info == null || info.getVidList().isEmpty()) {
            Toast.makeText(mContext, R.string.getvideourl_f, Toast.LENGTH_SHORT).show();
        } else {
            final List<YuVid> vidList = info.getVidList();
            String[] choiceList = new String[vidList.size()];
            for (int i = 0; i < vidList.size(); i++) {
                YuVid vid = vidList.get(i);
                // e.g. clarity 720p, w_h 1280x720 and ext mp4 give the label "720p (1280x720
                // mp4)"; labels keep vidList order, so a chosen index maps straight back to its
                // format.
                choiceList[i] = vid.clarity + " (" + vid.w_h + " " + vid.ext + ")";
            }

            // One-element array so the anonymous listeners can update the choice. It starts at 0,
            // matching the item preselected below, so pressing ok without touching the list takes
            // the first format.
            final int[] selected = new int[1];

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(info.getTitle());
            builder.setSingleChoiceItems(choiceList, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selected[0] = i;
                }
            });
            builder.setNeutralButton(R.string.cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    VideoBean videoInfo = new VideoBean();
                    videoInfo.iconUrl = info.getIcon();
                    // Appending w_h gives each resolution its own tag; e.g. id abc at 1280x720
                    // becomes abc1280x720, so two sizes of one video do not collide.
                    videoInfo.videoId = info.getId() + vidList.get(selected[0]).w_h;
                    // Named after the decoded title, not the id; an empty title gives
                    // FV-Download-.mp4.
                    videoInfo.name = "FV-Download-" + info.getTitle() + ".mp4";
                    videoInfo.videoUrl = vidList.get(selected[0]).url;
                    DownloadHelper.startDownload(videoInfo);
                    Toast.makeText(mContext, R.string.startdownload, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new EventBean(-999));
                }
            });
            builder.create().show();
        }
    }

    /**
     * Returns null unless the body is a JSON object with status 0; the default of 99 makes a
     * missing status count as failure. getJSONObject and getJSONArray throw JSONException when
     * "info" or "formats" is absent.
     */
    private YuBean parseVideoInfo(String strJson) throws JSONException {
        YuBean info = null;
        // A body that does not start with {, such as an empty body or an HTML page, returns null
        // without parsing.
        if (strJson != null && !strJson.equals("") && strJson.startsWith("{")) {
            JSONObject json = new JSONObject(strJson);
            int status = json.optInt("status", 99);
            if (status == 0) {
                info = new YuBean();
                JSONObject videoJson = json.getJSONObject("info");
                // optString gives an empty string, not null, for a missing id or thumbnail.
                String id = videoJson.optString("id");
                String title = videoJson.optString("title", "");
                try {
                    // Undoes URL encoding, e.g. a%20b and a+b both become "a b"; if decoding
                    // fails, the raw title is kept.
                    title = URLDecoder.decode(title, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String icon = videoJson.optString("thumbnail");

                JSONArray vids = videoJson.getJSONArray("formats");
                List<YuVid> vidList = new ArrayList<>();
                for (int i = 0; i < vids.length(); i++) {
                    JSONObject vidJson = vids.getJSONObject(i);
                    String format = vidJson.optString("format");
                    // optBoolean yields false when isDash is absent, so an entry without the flag
                    // counts as a plain stream.
                    boolean isDash = vidJson.optBoolean("isDash");
                    // Keeps only non-DASH video entries; e.g. given an audio entry, a DASH video
                    // and a plain video, only the last is listed. If none match, the list stays
                    // empty and the failure toast follows.
                    if ("video".equals(format) && !isDash) {
                        YuVid vid = new YuVid();
                        vid.w_h = vidJson.optString("w_h");
                        vid.clarity = vidJson.optString("clarity");
                        vid.ext = vidJson.optString("ext");
                        vid.url = vidJson.optString("videoUrl");
                        vidList.add(vid);
                    }
                }
                info.setId(id);
                info.setIcon(icon);
                info.setTitle(title);
                info.setVidList(vidList);
            }
        }
        return info;
    }
}
