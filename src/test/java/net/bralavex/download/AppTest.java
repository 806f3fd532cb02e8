/*
 * Gives each Robolectric test a fresh MockWebServer on a free loopback port. After each test it
 * pauses every download and empties the engine's task map, then shuts the server down. The static
 * helpers drain the main looper, so listeners posted there can run before assertions. The download
 * helpers build a VideoBean pointing at the server and queue it through DownloadHelper. They look
 * up the resulting task by the video id.
 */
package net.bralavex.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.bralavex.download.bean.VideoBean;
import net.bralavex.download.storage.DownloadHelper;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Base of the tests: a local server for the downloads, and the engine's tasks dropped after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system choose a free port; server.url later builds addresses with that
        // port.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void dropTasks() throws Exception {
        // Pausing before clearing keeps running tasks from writing into the next test. Once the
        // map is cleared, task(tag) returns null for them.
        OkDownload.getInstance().pauseAll();
        OkDownload.getInstance().getTaskMap().clear();
        server.shutdown();
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs callbacks queued on the main looper, such as download progress updates,
            // before each check of the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // fail throws an AssertionError, ending the loop; otherwise the condition is polled
            // about every 20 ms.
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static byte[] data(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size makes equal sizes give equal bytes, so data(100000) produces the
        // same content on every call.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /** Serves data at every path, slowly, and honours "Range: bytes=N-". */
    void serveSlowly(final byte[] data) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path containing "missing" gets a 404; the engine test relies on this to
                // reach the error state.
                if (request.getPath().contains("missing")) return new MockResponse().setResponseCode(404);
                String range = request.getHeader("Range");
                // All non-digits are stripped: "bytes=4096-" becomes 4096, and the reply is the
                // data from that offset on.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // A Range request gets 206 with the remaining bytes. Throttling to 8192 bytes per
                // 100 ms makes 100000 bytes take about 1.2 seconds, which leaves time to pause.
                return new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(Arrays.copyOfRange(data, from, data.length)))
                        .throttleBody(8192, 100, TimeUnit.MILLISECONDS);
            }
        });
    }

    static DownloadTask task(String tag) {
        return OkDownload.getInstance().getTaskMap().get(tag);
    }

    static DownloadTask download(VideoBean bean) {
        DownloadHelper.startDownload(bean);
        return task(bean.videoId);
    }

    protected VideoBean video(String id, String path) {
        VideoBean bean = new VideoBean();
        bean.videoId = id;
        // The file name pattern "FV-Download-<id>.mp4" is what the tests expect as the saved file
        // name.
        bean.name = "FV-Download-" + id + ".mp4";
        bean.iconUrl = "http://127.0.0.1/" + id + ".jpg";
        bean.videoUrl = server.url(path).toString();
        return bean;
    }
}
