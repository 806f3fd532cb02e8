/*
 * Runs downloads through DownloadHelper and the OkDownload engine against the local server. Each
 * test waits on task status by polling the main looper. Checks cover the written file, rows kept
 * by OkGo's DownloadManager, resuming with a Range header and rebuilding tasks after the map is
 * cleared. They also cover removal, the limit of three concurrent tasks and the error state.
 */
package net.bralavex.download;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.bralavex.download.activity.DownLoadingActivity;
import net.bralavex.download.bean.VideoBean;
import net.bralavex.download.storage.DownloadHelper;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The download engine behind DownloadHelper. */
public class DownloadEngineTest extends AppTest {

    @Test
    public void downloadLandsWholeAndIsSaved() throws Exception {
        byte[] data = data(50000);
        // A single queued response serves the whole body at full speed.
        server.enqueue(new MockResponse().setBody(new Buffer().write(data)));
        final DownloadTask task = download(video("e1", "/e1.mp4"));
        waitFor(() -> task.progress.status == Progress.FINISH);
        // The file lands in DownloadHelper.downloadFolder under the bean's name.
        assertEquals(DownloadHelper.downloadFolder + "FV-Download-e1.mp4", task.progress.filePath);
        assertArrayEquals(data, Files.readAllBytes(new File(task.progress.filePath).toPath()));
        // The finished row stores the VideoBean in extra1 and the byte count in totalSize.
        Progress saved = DownloadManager.getInstance().getFinished().get(0);
        assertEquals("e1", ((VideoBean) saved.extra1).videoId);
        assertEquals(50000, saved.totalSize);
    }

    @Test
    public void finishOnTheOpenDownloadingScreenStampsTheDateAndClosesIt() throws Exception {
        // Throttled serving gives the test time to pause the task before it completes.
        serveSlowly(data(40000));
        final DownloadTask task = download(video("e2", "/e2.mp4"));
        // Pausing first means the row in the screen starts paused, and a tap on it starts the
        // download again.
        task.pause();
        DownLoadingActivity activity = Robolectric.buildActivity(DownLoadingActivity.class).setup().get();
        idle();
        ((RecyclerView) activity.findViewById(R.id.recycle)).getChildAt(0).performClick();
        waitFor(() -> task.progress.status == Progress.FINISH);
        idle();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, ((VideoBean) DownloadManager.getInstance().getFinished().get(0).extra1).time);
        // Finishing the only unfinished task closes the downloading screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseThenStartResumesWithRange() throws Exception {
        byte[] data = data(100000);
        serveSlowly(data);
        final DownloadTask task = download(video("e3", "/e3.mp4"));
        waitFor(() -> task.progress.currentSize > 0);
        task.pause();
        assertEquals(Progress.PAUSE, task.progress.status);
        // The wait lets the first throttled response stop before the task restarts.
        Thread.sleep(300);
        task.start();
        waitFor(() -> task.progress.status == Progress.FINISH);
        // Requests are taken in arrival order. The first carries no Range, and the second asks to
        // resume from the bytes already written. The byte-for-byte match then shows the tail was
        // appended correctly.
        assertNull(server.takeRequest().getHeader("Range"));
        assertTrue(server.takeRequest().getHeader("Range").startsWith("bytes="));
        assertArrayEquals(data, Files.readAllBytes(new File(task.progress.filePath).toPath()));
    }

    @Test
    public void tasksAndStatsSurviveARestart() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(data(1000))));
        final DownloadTask done = download(video("e4", "/e4.mp4"));
        waitFor(() -> done.progress.status == Progress.FINISH);
        serveSlowly(data(100000));
        final DownloadTask paused = download(video("e5", "/e5.mp4"));
        waitFor(() -> paused.progress.currentSize > 0);
        paused.pause();

        // Clearing the map and calling init again rebuilds tasks from the stored rows, so the
        // restored task is a new object.
        OkDownload.getInstance().getTaskMap().clear();
        DownloadHelper.init();
        List<DownloadTask> finished = DownloadHelper.getFinishedTasks();
        List<DownloadTask> downloading = DownloadHelper.getDownloadingTasks();
        assertEquals("e4", finished.get(0).progress.tag);
        assertNotSame(done, finished.get(0));
        assertEquals(Progress.PAUSE, downloading.get(0).progress.status);
        assertTrue(downloading.get(0).progress.currentSize > 0);
        // Two entries are returned, one per group: one unfinished task, one finished task, and
        // 1000 bytes finished.
        assertEquals(2, DownloadHelper.refreshDownloadStats().size());
        assertEquals(1, DownloadHelper.downloadingCount);
        assertEquals(1, DownloadHelper.finishedCount);
        assertEquals(1000, DownloadHelper.finishedSize);
    }

    @Test
    public void removeDeletesFileAndRow() throws Exception {
        server.enqueue(new MockResponse().setBody("video"));
        final DownloadTask task = download(video("e6", "/e6.mp4"));
        waitFor(() -> task.progress.status == Progress.FINISH);
        task.remove(true);
        assertFalse(new File(task.progress.filePath).exists());
        assertTrue(DownloadManager.getInstance().getAll().isEmpty());
        assertNull(task("e6"));
    }

    @Test
    public void aFourthTaskWaitsWhileThreeRun() throws Exception {
        serveSlowly(data(200000));
        final DownloadTask[] tasks = new DownloadTask[4];
        // At 200000 throttled bytes each, none of the four finishes quickly. Three run at once
        // while the fourth stays WAITING until a slot frees.
        for (int i = 0; i < 4; i++) tasks[i] = download(video("w" + i, "/w" + i + ".mp4"));
        waitFor(() -> tasks[0].progress.currentSize > 0 && tasks[1].progress.currentSize > 0
                && tasks[2].progress.currentSize > 0);
        assertEquals(Progress.WAITING, tasks[3].progress.status);
        tasks[0].pause();
        waitFor(() -> tasks[3].progress.currentSize > 0);
    }

    @Test
    public void httpErrorEndsInError() throws Exception {
        serveSlowly(data(10));
        // The "missing" path makes the server answer 404, so both the in-memory task and its
        // stored row end in ERROR.
        final DownloadTask task = download(video("e7", "/missing.mp4"));
        waitFor(() -> task.progress.status == Progress.ERROR);
        assertNotNull(task.progress.exception);
        assertEquals(Progress.ERROR, DownloadManager.getInstance().getDownloading().get(0).status);
    }
}
