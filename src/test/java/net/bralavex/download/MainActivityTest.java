/*
 * Robolectric tests that build MainActivity and check its behaviour. They cover the first-run
 * guide, the sliding site menu, the browser fragment's WebView hooks, the page's FBDownloader
 * bridge, the WebView download listener and the file chooser. The helpers start, site and web find
 * the activity, its current BrowserFragment and that fragment's WebView. YoutubeTest reuses site,
 * web and chooseSite. The controller field holds the last activity start() built, so a test can
 * pause and resume that same activity.
 */
package net.bralavex.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

import net.bralavex.download.activity.DownLoadActivity;
import net.bralavex.download.activity.GuideActivity;
import net.bralavex.download.activity.MainActivity;
import net.bralavex.download.activity.PlayVideoActivity;
import net.bralavex.download.bean.ItemBean;
import net.bralavex.download.bridge.VideoJsInterface;
import net.bralavex.download.sites.BrowserFragment;
import net.bralavex.download.sites.FacebookFragment;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

/** The launcher, its guide, the sliding menu and the site browser. */
public class MainActivityTest extends AppTest {
    /**
     * Replaced on every start(), so lifecycle calls through it reach only the most recently
     * started activity.
     */
    private ActivityController<MainActivity> controller;

    /**
     * setup() carries the activity through create, start and resume, and idle() follows so work
     * the activity posts while starting is done before a test asserts.
     */
    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * The cast throws ClassCastException if the container holds a fragment that is not a
     * BrowserFragment.
     */
    protected static BrowserFragment site(MainActivity activity) {
        return (BrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.site_container);
    }

    protected static WebView web(MainActivity activity) {
        // Relies on the WebView being the first child of the web_scroll group. getView() is null
        // until the fragment's view exists, which is why start() idles first.
        return (WebView) ((ViewGroup) site(activity).getView().findViewById(R.id.web_scroll)).getChildAt(0);
    }

    /** Chooses the sliding menu's entry with this name, wherever it stands now. */
    protected static void chooseSite(MainActivity activity, String name) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation so the list is usable at once.
        ListView menu = activity.findViewById(R.id.sliding_list);
        // The scan does not stop at a match: every entry whose name equals the one given is
        // clicked, and a name with no match clicks nothing.
        for (int i = 0; i < menu.getCount(); i++) {
            if (((ItemBean) menu.getAdapter().getItem(i)).getName().equals(name)) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        // Lets the click's site switch and page load settle before the caller reads the menu or
        // the WebView.
        idle();
    }

    /**
     * A dynamic proxy stands for the request. getUrl answers the Facebook home page and
     * isForMainFrame answers the flag. Any other method gets Boolean false, so only those two may
     * be read.
     */
    private WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("https://m.facebook.com/")
                        : method.getName().equals("isForMainFrame") && mainFrame);
    }

    /** The next activity started, past the guide that a first run opens. */
    private static Intent startedAfterTheGuide(MainActivity activity) {
        // Robolectric hands out started intents in order. On a first run the guide comes first, so
        // it is skipped once. An intent with no component, such as a camera capture, is returned
        // as it is.
        Intent next = shadowOf(activity).getNextStartedActivity();
        boolean guide = next.getComponent() != null && next.getComponent().getClassName().equals(GuideActivity.class.getName());
        return guide ? shadowOf(activity).getNextStartedActivity() : next;
    }

    private static String menuTitle(MainActivity activity) {
        // The tests expect this title to carry the number of running downloads, as in "Downloads
        // (1)".
        return ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.main_download).getTitle().toString();
    }

    @Test
    public void firstRunShowsFacebookAndOpensTheGuide() {
        // With no stored guide flag, the app opens on the Facebook site at its mobile home page
        // and launches the guide.
        MainActivity activity = start();
        assertTrue(site(activity) instanceof FacebookFragment);
        assertEquals("https://m.facebook.com/", shadowOf(web(activity)).getLastLoadedUrl());
        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideTapStoresTheFlagAndTheNextStartShowsNoGuide() {
        // The guide is built on its own, without MainActivity.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumps straight to the last of the four pages without smooth scrolling, then idles so
        // that page's fragment has a view to click.
        pager.setCurrentItem(3, false);
        idle();
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().performClick();
        assertTrue(guide.isFinishing());
        // The tap must store true under "guide" in the private "fb" preferences. A fresh start()
        // then launches nothing, which the null next intent proves.
        assertTrue(guide.getSharedPreferences("fb", Context.MODE_PRIVATE).getBoolean("guide", false));
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void eachMenuEntryMovesToTheTopAndLoadsItsSite() {
        MainActivity activity = start();
        ListView menu = activity.findViewById(R.id.sliding_list);
        String[][] sites = {{"Youtube", "https://m.youtube.com/"}, {"News", "http://zx.kukuju.com/wap/view/"},
                {"Twitter", "https://mobile.twitter.com/"}, {"Instagram", "https://www.instagram.com/"},
                {"FaceBook", "https://m.facebook.com/"}};
        // Each choice must move its entry to index 0 and load its URL. After FaceBook, the last
        // choice, Instagram, the one chosen before it, sits at index 1, so the list is ordered by
        // how recently entries were chosen.
        for (String[] entry : sites) {
            chooseSite(activity, entry[0]);
            assertEquals(entry[0], ((ItemBean) menu.getAdapter().getItem(0)).getName());
            assertEquals(entry[1], shadowOf(web(activity)).getLastLoadedUrl());
        }
        assertEquals("Instagram", ((ItemBean) menu.getAdapter().getItem(1)).getName());
        View first = menu.getAdapter().getView(0, null, menu);
        // 0xffff0000 is opaque red in ARGB: the top entry's label is drawn red.
        assertEquals(0xffff0000, ((TextView) first.findViewById(R.id.sliding_tv)).getCurrentTextColor());
    }

    @Test
    public void browserInjectsItsScriptAndHandlesReloadLogoutBackPauseAndFullscreen() {
        MainActivity activity = start();
        WebView web = web(activity);
        ShadowWebView shadow = shadowOf(web);
        View page = site(activity).getView();
        // The page script reaches the app through the Java object registered under the name
        // FBDownloader.
        assertTrue(shadow.getJavascriptInterface("FBDownloader") instanceof VideoJsInterface);
        WebViewClient client = shadow.getWebViewClient();
        // Calls the client directly: a page start must show the "eat" view, and a finish must hide
        // it and inject the prepareVideo script through a javascript: URL.
        client.onPageStarted(web, "https://m.facebook.com/", null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.eat).getVisibility());
        client.onPageFinished(web, "https://m.facebook.com/");
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:(function prepareVideo(){"));
        assertEquals(View.GONE, page.findViewById(R.id.eat).getVisibility());
        // Each loaded resource makes the client hook prepareVideo to window.onload once more.
        client.onLoadResource(web, "https://m.facebook.com/a.js");
        assertEquals("javascript:(function(){window.onload=prepareVideo;})()", shadow.getLastLoadedUrl());

        // A failed subresource request passes a null error, so the handler must cope with one
        // without showing the error image.
        client.onReceivedError(web, request(false), null);
        assertEquals(View.GONE, page.findViewById(R.id.error_img).getVisibility());
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        // Refresh reloads exactly once and shows the loading text. A later subresource error still
        // leaves the error image hidden.
        toolbar.getMenu().performIdentifierAction(R.id.main_refresh, 0);
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_tv).getVisibility());
        client.onReceivedError(web, request(false), null);
        assertEquals(View.GONE, page.findViewById(R.id.error_img).getVisibility());
        // Only a failure of the main frame, here a host lookup error, shows the error image.
        client.onReceivedError(web, request(true), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "offline"; }
        });
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_img).getVisibility());

        // The cookie is set and the page moved away from home so logout has something to clear and
        // a home page to return to.
        CookieManager.getInstance().setCookie("https://m.facebook.com/", "c_user=1");
        web.loadUrl("https://m.facebook.com/other");
        toolbar.getMenu().performIdentifierAction(R.id.main_logout, 0);
        assertNull(CookieManager.getInstance().getCookie("https://m.facebook.com/"));
        assertEquals("https://m.facebook.com/", shadow.getLastLoadedUrl());

        // Pausing and resuming the activity must be passed on to the WebView.
        controller.pause();
        assertTrue(shadow.wasOnPauseCalled());
        controller.resume();
        assertTrue(shadow.wasOnResumeCalled());

        final boolean[] hidden = {false};
        // Entering fullscreen hides the toolbar and turns to landscape. The first back press must
        // leave fullscreen through the callback, restore the toolbar and turn back to portrait.
        shadow.getWebChromeClient().onShowCustomView(new View(activity), () -> hidden[0] = true);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Later back presses go back in the WebView's history while it has any, and finish the
        // activity once it has none.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageVideoPlaysOrDownloadsAndTheMenuCountFollows() throws Exception {
        final MainActivity activity = start();
        VideoJsInterface page = (VideoJsInterface) shadowOf(web(activity)).getJavascriptInterface("FBDownloader");
        String src = server.url("/v1.mp4").toString();
        // The bridge call runs on a thread of its own, as a page script's call would, and is
        // joined. idle() then runs what it posted to the main thread.
        Thread bridge = new Thread(() -> page.processVideo(src, "v1", "url(%22http://127.0.0.1/poster.jpg%22)"));
        bridge.start();
        bridge.join();
        idle();
        // The negative button plays rather than downloads. The CSS-style poster value url(%22…%22)
        // must reach PlayVideoActivity as the bare address, in the order video URL, poster, title.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The guide from start() is still queued ahead of the player.
        Intent play = startedAfterTheGuide(activity);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertArrayEquals(new String[]{src, "http://127.0.0.1/poster.jpg", "v1"}, play.getStringArrayExtra("imgurl"));

        // The body is delayed 300 ms so the count "Downloads (1)" can be seen before the download
        // ends and the count falls back to 0.
        server.enqueue(new MockResponse().setBody("page video").setBodyDelay(300, java.util.concurrent.TimeUnit.MILLISECONDS));
        // This call comes from the test thread with a plain poster URL, and the positive button
        // queues a download.
        page.processVideo(src, "v1", "http://127.0.0.1/poster.jpg");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Downloads (1)", menuTitle(activity));
        final DownloadTask task = task("v1");
        waitFor(() -> task.progress.status == Progress.FINISH);
        assertEquals("page video", new String(Files.readAllBytes(new File(task.progress.filePath).toPath())));
        // The file name is built as "FV-Download-", the title "v1", then ".mp4".
        assertEquals("FV-Download-v1.mp4", task.progress.fileName);
        waitFor(() -> menuTitle(activity).equals("Downloads (0)"));

        ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.main_download, 0);
        // The guide was already consumed above, so the next intent is read directly.
        assertEquals(DownLoadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageDownloadLinkQueuesTheFileNamedFromTheUrl() throws Exception {
        MainActivity activity = start();
        WebView web = web(activity);
        ((VideoJsInterface) shadowOf(web).getJavascriptInterface("FBDownloader")).processImg("http://127.0.0.1/kept.jpg");
        server.enqueue(new MockResponse().setBody("linked"));
        // A link from the WebView's download listener must ask with the paly_download message
        // before anything is queued.
        shadowOf(web).getDownloadListener().onDownloadStart(server.url("/media/clip.mp4").toString(), "agent", "", "video/mp4", 6);
        assertEquals(activity.getString(R.string.paly_download),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The task is found by "clip", the link's last segment without its extension, and the file
        // keeps ".mp4".
        final DownloadTask task = task("clip");
        waitFor(() -> task.progress.status == Progress.FINISH);
        assertEquals("FV-Download-clip.mp4", task.progress.fileName);
        assertEquals("http://127.0.0.1/kept.jpg", ((net.bralavex.download.bean.VideoBean) task.progress.extra1).iconUrl);
        assertEquals("linked", new String(Files.readAllBytes(new File(task.progress.filePath).toPath())));
        // A link with no extension still gets ".mp4" appended: clip2 becomes
        // FV-Download-clip2.mp4.
        server.enqueue(new MockResponse().setBody("no dot"));
        shadowOf(web).getDownloadListener().onDownloadStart(server.url("/media/clip2").toString(), "agent", "", "video/mp4", 6);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("FV-Download-clip2.mp4", task("clip2").progress.fileName);
    }

    @Test
    public void fileInputOffersTheCameraAndCancelHandsNullBack() throws Exception {
        MainActivity activity = start();
        WebView web = web(activity);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Slots start as "none" so a later null proves the callback ran with null rather than
        // never ran.
        final Object[] received = {"none", "none"};
        chrome.onShowFileChooser(web, value -> received[0] = value, chooser("image/*"));
        // The chooser dialog's first entry is the camera, the second the gallery. The third, used
        // at the end, hands null back.
        AppTest.latestDialog().getListView().performItemClick(null, 0, 0);
        idle();
        Intent capture = startedAfterTheGuide(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is given a content URI from the app's file provider, but the callback must
        // receive a file URI for the same file under fb/temp in external storage.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("net.bralavex.download.fileprovider", output.getAuthority());
        File photo = new File(Environment.getExternalStorageDirectory(), "fb/temp/" + output.getLastPathSegment());
        // No camera runs under Robolectric, so the test writes the photo itself before returning
        // RESULT_OK.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, (Uri[]) received[0]);
        chrome.onShowFileChooser(web, value -> received[0] = value, chooser("image/*"));
        AppTest.latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // The gallery is started as a chooser wrapping an ACTION_GET_CONTENT intent. Cancelling
        // it, and later cancelling the camera, both hand null back.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
        chrome.onShowFileChooser(web, value -> received[0] = value, chooser("image/*"));
        AppTest.latestDialog().getListView().performItemClick(null, 0, 0);
        idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(received[0]);

        // A video accept type switches to video capture with an .mp4 name. A successful clip is
        // also inserted into the external video media store.
        chrome.onShowFileChooser(web, value -> received[0] = value, chooser("video/*"));
        AppTest.latestDialog().getListView().performItemClick(null, 0, 0);
        idle();
        capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        File clip = new File(Environment.getExternalStorageDirectory(), "fb/temp/" + ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        assertTrue(clip.getName().endsWith(".mp4"));
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(clip)}, (Uri[]) received[0]);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(inserts.size() - 1).getUri());

        // A separate slot keeps the earlier video result from hiding whether this callback fired.
        chrome.onShowFileChooser(web, value -> received[1] = value, chooser("image/*"));
        AppTest.latestDialog().getListView().performItemClick(null, 2, 2);
        idle();
        assertNull(received[1]);
    }

    /**
     * Only the accept type varies. Every other answer is fixed, and createIntent gives null.
     */
    private static WebChromeClient.FileChooserParams chooser(final String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }
}
