/*
 * Tests the Youtube download button and format choice. They run against a video-info server
 * started as a separate Java process, which serves two prepared mp4 files. The process is reached
 * by setting the JVM's HTTP proxy properties, so the app's plain HTTP requests go to it. Each test
 * opens a fresh MainActivity on the Youtube site at a chosen URL, through youtubeAt, before
 * pressing the download button.
 */
package net.bralavex.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import net.bralavex.download.activity.MainActivity;
import net.bralavex.download.storage.VideoInfoLoader;

import okhttp3.mockwebserver.MockResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Youtube format download against the video-info stand-in in stubs/videoinfo, reached as a proxy. */
public class YoutubeTest extends AppTest {
    /**
     * Shared by every test in the class; started once before them and destroyed after them.
     */
    private static Process infoServer;
    private static File videos;

    @BeforeClass
    public static void startInfoServer() throws Exception {
        videos = Files.createTempDirectory("videos").toFile();
        // The two files differ in size, 3000 and 2000 bytes, so the test can tell which format was
        // downloaded.
        Files.write(new File(videos, "abc_hd_1280x720.mp4").toPath(), data(3000));
        Files.write(new File(videos, "abc_sd_640x360.mp4").toPath(), data(2000));
        // Java runs the single source file directly, with "0" and the folder as arguments.
        // readLine blocks until the server prints its first line, so the port is known before any
        // test runs.
        infoServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/videoinfo/VideoInfoServer.java", "0", videos.getPath()).start();
        String line = new BufferedReader(new InputStreamReader(infoServer.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is what follows "listening on " on that line. The default proxy selector reads
        // these properties for http requests.
        System.setProperty("http.proxyPort", line.substring("listening on ".length()));
    }

    @AfterClass
    public static void stopInfoServer() {
        infoServer.destroy();
        // Cleared so tests in other classes are not routed through this proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private MainActivity youtubeAt(String url) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        MainActivityTest.chooseSite(activity, "Youtube");
        // The page URL is loaded and a resource load is then fired by hand, which is what updates
        // the download button for that URL.
        MainActivityTest.site(activity).loadPageUrl(url);
        WebView web = MainActivityTest.web(activity);
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://m.youtube.com/a.js");
        return activity;
    }

    @Test
    public void formatChoiceQueuesTheChosenFile() throws Exception {
        // The extra t parameter must not disturb reading the id abc.
        MainActivity activity = youtubeAt("https://m.youtube.com/watch?v=abc&t=5");
        View button = activity.findViewById(R.id.download_iv);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertNotNull(button.getAnimation());
        button.performClick();
        // The format list arrives asynchronously, so the test waits for the AlertDialog before
        // reading its title and entries.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("Video abc", ((TextView) latestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ListView choices = latestDialog().getListView();
        assertEquals("hd (1280x720 mp4)", choices.getAdapter().getItem(0));
        assertEquals("sd (640x360 mp4)", choices.getAdapter().getItem(1));
        choices.performItemClick(null, 1, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The task is keyed by id plus resolution ("abc" + "640x360"). The file name uses the
        // dialog title, and the bytes must match the 2000-byte sd file.
        final DownloadTask task = task("abc640x360");
        waitFor(() -> task.progress.status == Progress.FINISH);
        assertEquals("FV-Download-Video abc.mp4", task.progress.fileName);
        assertArrayEquals(data(2000), Files.readAllBytes(new File(task.progress.filePath).toPath()));
    }

    @Test
    public void unknownVideoAndPageWithoutIdShowToasts() throws Exception {
        final MainActivity activity = youtubeAt("https://m.youtube.com/watch?v=zzz");
        activity.findViewById(R.id.download_iv).performClick();
        // An id the server does not know must end in the getvideourl_f failure toast.
        waitFor(() -> activity.getString(R.string.getvideourl_f).equals(ShadowToast.getTextOfLatestToast()));

        MainActivity home = youtubeAt("https://m.youtube.com/");
        // On a page without a video id the button is hidden, and clicking it anyway shows a fixed
        // toast.
        assertEquals(View.GONE, home.findViewById(R.id.download_iv).getVisibility());
        home.findViewById(R.id.download_iv).performClick();
        assertEquals("请选择视频进入播放页", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theIdIsReadWhereverItStandsAndALinkWithoutOneFails() throws Exception {
        MainActivity activity = youtubeAt("https://m.youtube.com/watch?v=abc");
        // The id is found even when v is not the first query parameter.
        new VideoInfoLoader(activity).loadVideoByUrl("https://m.youtube.com/watch?feature=share&v=abc");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("hd (1280x720 mp4)", latestDialog().getListView().getAdapter().getItem(0));
        // A short youtu.be link fails at once: the toast is checked with no waiting.
        new VideoInfoLoader(activity).loadVideoByUrl("https://youtu.be/abc");
        assertEquals(activity.getString(R.string.getvideourl_f), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedBrokenOrEmptyAnswersCloseTheProgressAndShowTheFailure() throws Exception {
        final MainActivity activity = youtubeAt("https://m.youtube.com/watch?v=e0");
        String infoPort = System.getProperty("http.proxyPort");
        // Points the proxy at the mock server and drops pooled connections, so requests do not go
        // to the info server through a reused connection.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();
        try {
            // A server error, an answer with no formats, and one whose only format is DASH must
            // each close the progress dialog and show getvideourl_f.
            MockResponse[] answers = {new MockResponse().setResponseCode(500),
                    new MockResponse().setBody("{\"status\":0,\"info\":{\"id\":\"e1\"}}"),
                    new MockResponse().setBody("{\"status\":0,\"info\":{\"id\":\"e2\",\"formats\":[{\"format\":\"video\",\"isDash\":true}]}}")};
            for (int i = 0; i < answers.length; i++) {
                server.enqueue(answers[i]);
                // The toast is reset and a new id loaded on each pass, so every wait sees that
                // pass's own toast.
                ShadowToast.reset();
                MainActivityTest.site(activity).loadPageUrl("https://m.youtube.com/watch?v=e" + i);
                activity.findViewById(R.id.download_iv).performClick();
                waitFor(() -> activity.getString(R.string.getvideourl_f).equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            // Restores the info server's port for the tests that follow.
            System.setProperty("http.proxyPort", infoPort);
        }
    }
}
