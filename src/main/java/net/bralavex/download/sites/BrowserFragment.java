/*
 * Runs a WebView browser for one site, where each subclass supplies the start page and an optional
 * javascript: snippet. onAttach calls initUrl and initScript, then onCreateView builds the web
 * view with a JS bridge, a page client, a chrome client and a download listener, and loads url.
 * The page client drives the loading and error views through the shared errorShown and pageLoaded
 * flags, re-runs the injected script and shows the download button on watch pages. File input
 * requests from a page go from the chrome client to a source dialog, then to a camera or gallery
 * activity, and onActivityResult returns the result to the stored web callback. Fullscreen video
 * is shown in a separate container and is left through exitFullscreen.
 */
package net.bralavex.download.sites;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.bralavex.download.R;
import net.bralavex.download.bridge.VideoJsInterface;
import net.bralavex.download.storage.VideoInfoLoader;
import net.bralavex.download.ui.LVGhost;
import net.bralavex.download.ui.MyWebView;
import net.bralavex.download.util.FileHelper;

/**
 * Subclasses must set url and injectedScript in initUrl and initScript; the fragment itself
 * handles clicks on the download button.
 */
public abstract class BrowserFragment extends Fragment implements View.OnClickListener{

    /**
     * The host is told 0 when a fullscreen custom view is shown and 1 when fullscreen is left; a
     * listener must be set before either happens, since both calls are made without a null check.
     */
    public interface FullscreenListener{
        void onFullscreenChanged(int state);
    }

    /**
     * Picks the capture intent in launchCamera and the recorded file's extension, .mp4 for VIDEO
     * and .jpg otherwise.
     */
    enum MediaType{
        IMAGE,
        VIDEO
    }

    protected FullscreenListener fullscreenListener;
    /**
     * Filled by initUrl during onAttach; loaded when the view is built and again after logout.
     */
    protected String url;
    /**
     * A javascript: URL that is run after each page finish and each resource load; an empty string
     * turns injection off, and it must not be null because equals is called on it.
     */
    protected String injectedScript;
    /**
     * Set when the main frame fails so that the onPageFinished which follows keeps the error view
     * up; that call then clears it.
     */
    private boolean errorShown = false;
    /**
     * Becomes true after the first finished page; later main-frame errors no longer show the error
     * view until reloadPage resets it.
     */
    private boolean pageLoaded = false;
    private MyWebView webView;
    private LVGhost loadingView;
    /**
     * Non-null only while a fullscreen video view is shown; handleBackPress and onShowCustomView
     * decide by it.
     */
    private View customView;
    private LinearLayout errorView;
    private ScrollView scrollView;
    private ImageView downloadButton;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Holds the page's pending file chooser callback until a dialog cancel or onActivityResult
     * answers it and clears it.
     */
    private ValueCallback<Uri[]> multiFilePathCallback;
    private ValueCallback<Uri> singleFilePathCallback;
    private Animation shakeAnimation;
    private View view;
    /**
     * Rebuilt as the compress.jpg path inside the temp image folder each time a dialog item is
     * chosen.
     */
    private String tempImagePath = "";
    /**
     * photoPath, photoTime and photoUri are all set by launchCamera for the capture in progress.
     */
    private String photoPath;
    private long photoTime;
    private Uri photoUri;

    @Override
    public void onAttach(Context context) {
        // url and script are set here, before onCreateView, so initViews already has url to load.
        super.onAttach(context);
        initUrl();
        initScript();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setFullscreenListener(FullscreenListener listener){
        fullscreenListener = listener;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        view = inflater.inflate(R.layout.swebview, null);
        initViews();
        return view;
    }

    protected void initViews() {
        fullscreenContainer = (FrameLayout) view.findViewById(R.id.mwebFrameLayout);
        downloadButton = (ImageView) view.findViewById(R.id.download_iv);
        loadingView = (LVGhost) view.findViewById(R.id.eat);
        errorView = (LinearLayout) view.findViewById(R.id.error_img);
        scrollView = (ScrollView)  view.findViewById(R.id.web_scroll);
        // The web view is made in code and added to the scroll view, which is why onDestroyView
        // removes all of the scroll view's children.
        webView = new MyWebView(getActivity());
        webView.setVerticalScrollBarEnabled(false);
        // Page scripts reach the bridge as FBDownloader, the name the injected snippets call.
        webView.addJavascriptInterface(new VideoJsInterface(getActivity()), "FBDownloader");
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new BrowserChromeClient());
        webView.setDownloadListener(new DownloadHandler());
        webView.loadUrl(url);

        scrollView.addView(webView);
        shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        downloadButton.setOnClickListener(this);
    }

    public void reloadPage() {
        // Both flags are reset so that a failed reload can show the error view again; the loading
        // text shown here is hidden by onPageFinished.
        pageLoaded = false;
        errorShown = false;
        webView.reload();
        view.findViewById(R.id.loading_tv).setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnim(3000);
    }

    public void loadPageUrl(String pageUrl){
        webView.loadUrl(pageUrl);
    }

    public void logout() {
        // Runs the web view's logout and then returns to the start page.
        webView.logout();
        webView.loadUrl(url);
    }

    public void stopLoading() {
        // Pauses and resumes the web view; the null check covers calls made before onCreateView.
        if(webView != null) {
            webView.onPause();
        }
    }

    public void startLoading() {
        if(webView != null) {
            webView.onResume();
        }
    }

    /**
     * Back steps in order: leave fullscreen first, then go back in history, and finish the
     * activity only when there is no history.
     */
    public void handleBackPress() {
        if(customView != null){
            exitFullscreen();
        }else{
            if(webView.canGoBack()) {
                webView.goBack();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only URLs containing "?v=" are passed to VideoInfoLoader, for example a path ending in
        // watch?v=abc; any other page shows a short toast.
        String videoUrl = webView.getUrl();
        if(videoUrl.contains("?v=")){
            new VideoInfoLoader(getContext()).loadVideoByUrl(videoUrl);
        }else{
            Toast.makeText(getActivity(),"请选择视频进入播放页",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A blank page is loaded first to halt scripts and media, then the view is stopped and
        // destroyed and taken out of the scroll view.
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.destroy();
        scrollView.removeAllViews();
    }

    private void showSourceDialog(final MediaType type){
        // The order of the items matches the switch below: 0 is camera, 1 is gallery, 2 is cancel.
        String[] choices = new String[]{
                getString(R.string.camera),
                getString(R.string.photo),
                getString(R.string.cancle)};
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.way);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tempImagePath  = Environment.getExternalStorageDirectory().getPath() + "/fb/imgtemp";
                new File(tempImagePath).mkdirs();
                tempImagePath = tempImagePath + File.separator + "compress.jpg";
                switch (which) {
                    case 0:{
                        launchCamera(type);
                        break;
                    }
                    case 1:{
                        pickImageFromGallery();
                        break;
                    }
                    case 2:{
                        // Cancelling fires the cancel listener, which answers the web callback
                        // with null so the page's file input is not left waiting.
                        dialog.cancel();
                        break;
                    }
                }
            }
        });
        // Also runs when the dialog is dismissed by back or an outside touch.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(multiFilePathCallback != null){
                    multiFilePathCallback.onReceiveValue(null);
                    multiFilePathCallback = null;
                }else{
                    singleFilePathCallback.onReceiveValue(null);
                    singleFilePathCallback = null;
                }
            }
        });
        builder.show();
    }

    private void launchCamera(MediaType type) {
        Intent intent = new Intent();
        if(MediaType.IMAGE == type){
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        if(MediaType.VIDEO == type){
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }
        File tempDir = new File(Environment.getExternalStorageDirectory() + "/fb", "temp");
        if(!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // The file is named after the current time in milliseconds, with .mp4 for VIDEO and .jpg
        // otherwise.
        photoTime = System.currentTimeMillis();
        File photoFile = new File(tempDir, photoTime + (MediaType.VIDEO == type ? ".mp4" : ".jpg"));
        photoPath = photoFile.getPath();
        // The plain file URI is kept for the page's answer, while the camera app gets the
        // FileProvider content URI.
        photoUri = Uri.fromFile(photoFile);

        Uri providerUri = FileProvider.getUriForFile(getActivity(), "net.bralavex.download.fileprovider", photoFile);
        // Write access to the content URI: Lollipop and later add only the flag, Jelly Bean puts
        // the URI in ClipData so the flag covers it, and older versions grant it to each matching
        // activity.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.setClipData(ClipData.newUri(getActivity().getContentResolver(), "A photo", providerUri));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            List<ResolveInfo> resInfoList = getActivity().getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, providerUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, providerUri);
        // Request code 2 marks a camera capture in onActivityResult.
        startActivityForResult(intent, 2);

    }

    /**
     * Registers the captured file with the media store so that it shows up in the gallery.
     */
    private void onPhotoCaptured() {
        addToGallery(new File(photoPath));
    }

    private void addToGallery(File file) {
        // A recorded video (".mp4" from launchCamera) goes to the videos, a photo to the images.
        boolean video = file.getName().endsWith(".mp4");
        ContentValues values = new ContentValues();
        // Records the file path and MIME type, and the insert goes to the video or image table to
        // match.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        getActivity().getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void pickImageFromGallery(){
        // The temp image file is cleared before picking; request code 3 marks a gallery pick.
        FileHelper.clearFile(tempImagePath);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, null), 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive with no pending web callback are ignored.
        if(singleFilePathCallback == null && multiFilePathCallback == null) return;
        Uri result = null;
        // A cancelled capture leaves result null, so the page receives null.
        if(requestCode == 2 && resultCode == Activity.RESULT_OK){
            File photo = new File(photoUri.getPath());
            if (!photo.exists()) {
                photoUri = Uri.parse("");
            }
            onPhotoCaptured();
            result = photoUri;
        }
        if(requestCode == 3){
            // data is null when the chooser was cancelled
            result = data != null ? data.getData() : null;
        }
        // A multi-file callback gets the one URI wrapped in an array, or null when there is none.
        if(multiFilePathCallback != null) {
            Uri[] uris = result != null ? new Uri[]{result} : null;
            multiFilePathCallback.onReceiveValue(uris);
        }else{
            singleFilePathCallback.onReceiveValue(result);
        }
        // Both callbacks are cleared so that the next chooser request starts fresh.
        multiFilePathCallback = null;
        singleFilePathCallback = null;
    }

    private void exitFullscreen() {
        // Also called from back presses; when no custom view exists, only the listener and the web
        // view's visibility are touched.
        fullscreenListener.onFullscreenChanged(1);
        webView.setVisibility(View.VISIBLE);
        if (customView != null) {
            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            // Tells WebView the custom view has gone, then the screen goes back to portrait.
            customViewCallback.onCustomViewHidden();
            customView = null;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }

    protected abstract void initUrl();
    protected abstract void initScript();

    private class PageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnim(3000);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The script is run after the page is complete, so elements that were missing during
            // resource loads are reached too.
            if(!injectedScript.equals("")) {
                webView.loadUrl(injectedScript);
            }
            loadingView.stopAnim();
            loadingView.setVisibility(View.GONE);
            BrowserFragment.this.view.findViewById(R.id.loading_tv).setVisibility(View.GONE);
            // The error view stays only if this load set errorShown; the flag is then reset for
            // the next load.
            if(!errorShown) {
                errorView.setVisibility(View.GONE);
            }
            errorShown = false;
            pageLoaded = true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if(!injectedScript.equals("")){
                webView.loadUrl(injectedScript);
                webView.loadUrl("javascript:(function(){window.onload=prepareVideo;})()");
            }

            // The download button appears, with a shake, only while the current URL is a mobile
            // watch page over http or https.
            if(view.getUrl() != null && (view.getUrl().startsWith("https://m.youtube.com/watch?v=")
                    || view.getUrl().startsWith("http://m.youtube.com/watch?v="))) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.startAnimation(shakeAnimation);
            }else{
                downloadButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload receives the request, so isForMainFrame can tell a page failure apart
            // from a failed resource.
            super.onReceivedError(view, request, error);
            // Only the page itself failing shows the error view, not one of its resources.
            if(!pageLoaded && request.isForMainFrame()) {
                errorView.setVisibility(View.VISIBLE);
                errorShown = true;
            }
        }
    }

    private class DownloadHandler implements DownloadListener{

        @Override
        public void onDownloadStart(String url, String agent, String fileName, String mimetype, long contentLength) {
            int firstIndex = 0;
            if(url.lastIndexOf("/") > -1){
                firstIndex = url.lastIndexOf("/");
            }
            // A last segment without a dot is taken whole.
            int lastIndex = url.lastIndexOf(".") > firstIndex ? url.lastIndexOf(".") : url.length();
            String videoName = url.substring(firstIndex + 1, lastIndex);
            // Uses the bridge's static posterUrl for the poster.
            new VideoJsInterface(getActivity()).downloadVideo(url, videoName, VideoJsInterface.posterUrl);
        }
    }

    private class BrowserChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
            Log.e("TGA", "file="+fileChooserParams.getAcceptTypes()[0]);
            multiFilePathCallback = filePathCallback;
            if("video/*".equals(fileChooserParams.getAcceptTypes()[0])){
                showSourceDialog(MediaType.VIDEO);
            }else{
                showSourceDialog(MediaType.IMAGE);
            }
            // Returning true means the fragment takes on answering the callback, through the
            // dialog or onActivityResult.
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // The listener hears 0 even when the new view is rejected just below.
            fullscreenListener.onFullscreenChanged(0);
            // if a view already exists then immediately terminate the new one
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;

            // The web view is hidden and the screen turned to landscape while the custom view
            // fills the container.
            fullscreenContainer.addView(customView);
            customViewCallback = callback;
            webView.setVisibility(View.GONE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            exitFullscreen();
            super.onHideCustomView();
        }
    }
}
