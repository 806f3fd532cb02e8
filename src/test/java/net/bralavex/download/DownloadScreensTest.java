/*
 * Drives the download screens and the player with Robolectric over tasks created through the local
 * server. finished queues a response and waits until the task completes. paused starts a throttled
 * download and pauses it at once. The row, text, choose and menu helpers reach into RecyclerView
 * rows, dialog lists and toolbar menus, then drain the main looper. Checks cover the grouped
 * overview, pausing and deleting unfinished tasks, acting on finished files, and playing a video.
 */
package net.bralavex.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;

import net.bralavex.download.activity.DownLoadActivity;
import net.bralavex.download.activity.DownLoadedActivity;
import net.bralavex.download.activity.DownLoadingActivity;
import net.bralavex.download.activity.PlayVideoActivity;
import net.bralavex.download.bean.VideoBean;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The download screens and the player, over tasks queued through DownloadHelper. */
public class DownloadScreensTest extends AppTest {

    private DownloadTask finished(String id, String body) throws Exception {
        // The enqueued body becomes the whole file, so "12345" yields a 5-byte download.
        server.enqueue(new MockResponse().setBody(body));
        final DownloadTask task = download(video(id, "/" + id + ".mp4"));
        waitFor(() -> task.progress.status == Progress.FINISH);
        return task;
    }

    private DownloadTask paused(String id) {
        // setDispatcher replaces the queue that enqueue feeds, so tests create finished tasks
        // before any paused ones.
        serveSlowly(data(100000));
        DownloadTask task = download(video(id, "/" + id + ".mp4"));
        task.pause();
        return task;
    }

    private static View row(RecyclerView list, int position) {
        // The holder exists only for laid-out rows; for a row scrolled away this returns null and
        // .itemView throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the choice at this index of the latest dialog's list. */
    private static void choose(int index) {
        ListView items = latestDialog().getListView();
        // The view comes from the list's own adapter, so the dialog's item listener sees the same
        // index as a real tap.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        idle();
    }

    private static void menu(Toolbar toolbar, int id) {
        // performIdentifierAction reaches the toolbar's menu listener as a tap would; idle lets
        // posted work run.
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void overviewShowsOneRowForUnfinishedAndOneForFinished() throws Exception {
        finished("s1", "12345");
        finished("s2", "123");
        final DownloadTask unfinished = paused("s3");
        DownLoadActivity activity = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycle);
        // Two rows: one group for unfinished tasks and one for finished tasks. The finished size
        // is 5 + 3 = 8 bytes.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Downloading", text(row(list, 0), R.id.name));
        assertEquals("Videos: 1", text(row(list, 0), R.id.tvProgress));
        assertEquals("Downloaded", text(row(list, 1), R.id.name));
        assertEquals("2 videos", text(row(list, 1), R.id.tvProgress));
        assertEquals(Formatter.formatFileSize(activity, 8), text(row(list, 1), R.id.downloadSize));

        row(list, 0).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees the
        // activity started by the second click.
        assertEquals(DownLoadingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row(list, 1).performClick();
        assertEquals(DownLoadedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        unfinished.start();
        waitFor(() -> unfinished.progress.status == Progress.FINISH);
        menu(activity.findViewById(R.id.download_toolbar), R.id.download_refresh);
        // Once the third task finishes and the screen refreshes, the unfinished row is gone and
        // the finished row counts all 3.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("3 videos", text(row(list, 0), R.id.tvProgress));
        // The native unit stays hidden once the stand-in fails
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_unit).getVisibility());
    }

    @Test
    public void downloadingListPausesStartsAndDeletesInEditMode() throws Exception {
        DownloadTask first = paused("d1");
        final DownloadTask second = paused("d2");
        DownLoadingActivity activity = Robolectric.buildActivity(DownLoadingActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycle);
        // Rows follow the queue order, and a paused task shows "Paused" where the speed would be.
        assertEquals("FV-Download-d1.mp4", text(row(list, 0), R.id.name));
        assertEquals("Paused", text(row(list, 0), R.id.netSpeed));
        // A tap toggles a row: a paused task starts loading, and a loading one pauses.
        row(list, 1).performClick();
        waitFor(() -> second.progress.status == Progress.LOADING);
        row(list, 1).performClick();
        assertEquals(Progress.PAUSE, second.progress.status);

        Button stopOrStart = activity.findViewById(R.id.stoporstart);
        assertEquals(View.VISIBLE, stopOrStart.getVisibility());
        // The label names the next action: after stopping all it reads "Start all", and after
        // starting all it reads "Stop all". The third click stops the tasks again before deleting.
        stopOrStart.performClick();
        assertEquals("Start all", stopOrStart.getText().toString());
        stopOrStart.performClick();
        assertEquals("Stop all", stopOrStart.getText().toString());
        assertNotEquals(Progress.PAUSE, first.progress.status);
        stopOrStart.performClick();

        // The delete menu turns on edit mode. It shows the bottom bar and the row checkboxes and
        // disables the stop/start button.
        menu(activity.findViewById(R.id.download_toolbar), R.id.downloading_delete);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin).getVisibility());
        assertFalse(stopOrStart.isEnabled());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.checkbox).getVisibility());
        Button chooseAll = activity.findViewById(R.id.chooseAll);
        // Choosing all checks every row, and the button then offers "Cancel".
        chooseAll.performClick();
        idle();
        assertEquals("Cancel", chooseAll.getText().toString());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.checkbox)).isChecked());
        // deleteVideo is called directly with a null view. Confirming the dialog removes every
        // stored row, and with the list empty the screen finishes.
        activity.deleteVideo(null);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(DownloadManager.getInstance().getAll().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editModeKeepsTheSelectionThroughARebindAndForgetsDeletedTasks() throws Exception {
        paused("k0");
        paused("k1");
        final DownloadTask running = paused("k2");
        DownLoadingActivity activity = Robolectric.buildActivity(DownLoadingActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycle);
        menu(activity.findViewById(R.id.download_toolbar), R.id.downloading_delete);
        // k0 is selected before k2 finishes and leaves the list. Row 0 is still k0 and still
        // checked, so the selection follows the task rather than only the row position.
        row(list, 0).performClick();
        running.start();
        waitFor(() -> running.progress.status == Progress.FINISH && list.getAdapter().getItemCount() == 2);
        idle();
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.checkbox)).isChecked());
        activity.deleteVideo(null);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only k0 was deleted, so k1 is now first among the stored unfinished rows.
        assertEquals("k1", DownloadManager.getInstance().getDownloading().get(0).tag);
        // Selecting k1, now the only task, means every row is selected, so the button flips to
        // "Cancel".
        row(list, 0).performClick();
        assertEquals("Cancel", ((Button) activity.findViewById(R.id.chooseAll)).getText().toString());
    }

    @Test
    public void aTaskFinishingAfterItsRowIsRecycledSavesOnlyItself() throws Exception {
        final DownloadTask first = paused("r0");
        for (int i = 1; i < 12; i++) paused("r" + i);
        DownLoadingActivity activity = Robolectric.buildActivity(DownLoadingActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycle);
        // The tap starts r0, then scrolling recycles its row before it finishes.
        row(list, 0).performClick();
        for (int i = 0; i < 20; i++) list.scrollBy(0, 40);
        assertNull(list.findViewHolderForAdapterPosition(0));
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // Every stored row still holds its own VideoBean, so finishing r0 after its holder was
        // reused wrote nothing into other tasks' rows.
        for (Progress saved : DownloadManager.getInstance().getAll()) {
            assertEquals(saved.tag, ((VideoBean) saved.extra1).videoId);
        }
        assertNotNull(((VideoBean) DownloadManager.getInstance().getFinished().get(0).extra1).time);
    }

    @Test
    public void downloadedListPlaysSharesRenamesAndDeletes() throws Exception {
        DownloadTask older = finished("f1", "old");
        DownloadTask newer = finished("f2", "new");
        DownLoadedActivity activity = Robolectric.buildActivity(DownLoadedActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycle);
        // Adapter positions follow the finished order, f1 at 0 and f2 at 1. Position 1 is laid out
        // above position 0, so the newest file shows first with its new tag.
        assertTrue(row(list, 1).getTop() < row(list, 0).getTop());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.new_tag).getVisibility());

        row(list, 1).performClick();
        choose(0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, play.getIntExtra("tag", -1));
        assertEquals("file://" + newer.progress.filePath, play.getStringArrayExtra("imgurl")[0]);
        assertFalse(((VideoBean) DownloadManager.getInstance().getFinished().get(1).extra1).isnewtag);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.new_tag).getVisibility());

        row(list, 1).performClick();
        choose(1);
        // Choice 1 starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        row(list, 1).performClick();
        choose(3);
        ((EditText) latestDialog().findViewById(R.id.rename_edt)).setText("");
        // An empty name leaves the file name unchanged.
        latestDialog().findViewById(R.id.rename_ok).performClick();
        assertEquals("FV-Download-f2.mp4", newer.progress.fileName);
        row(list, 1).performClick();
        choose(3);
        ((EditText) latestDialog().findViewById(R.id.rename_edt)).setText("FV-Download-f1");
        // The name of another downloaded file is refused with the renameerror toast.
        latestDialog().findViewById(R.id.rename_ok).performClick();
        assertEquals(activity.getString(R.string.renameerror), ShadowToast.getTextOfLatestToast());
        row(list, 1).performClick();
        choose(3);
        ((EditText) latestDialog().findViewById(R.id.rename_edt)).setText("holiday");
        // "holiday" gets ".mp4" appended. The file on disk, the task's path and the row text all
        // change.
        latestDialog().findViewById(R.id.rename_ok).performClick();
        idle();
        File renamed = new File(newer.progress.filePath);
        assertEquals("holiday.mp4", renamed.getName());
        assertTrue(renamed.exists());
        assertEquals("holiday.mp4", text(row(list, 1), R.id.name));

        row(list, 0).performClick();
        choose(2);
        // Choice 2 asks for confirmation and then deletes the file, the stored row and the list
        // row.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(older.progress.filePath).exists());
        assertEquals(1, DownloadManager.getInstance().getFinished().size());
        assertEquals(1, list.getAdapter().getItemCount());
        // The banner falls back to the Google stand-in, and both failed, so it stays hidden
        ViewGroup banner = activity.findViewById(R.id.download_banner);
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void playerPlaysItsUrlAndOffersTheDownload() throws Exception {
        String url = server.url("/p.mp4").toString();
        // The "imgurl" extra is an array of video url, image url and video id.
        Intent intent = new Intent().putExtra("imgurl", new String[]{url, "http://127.0.0.1/p.jpg", "p1"});
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        ViewGroup player = activity.findViewById(R.id.play);
        ShadowVideoView video = shadowOf((VideoView) player.getChildAt(0));
        // The first child of the play container is a VideoView that is started on the url. The
        // second child shows the id.
        assertEquals(url, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("p1", ((TextView) player.getChildAt(1)).getText().toString());

        server.enqueue(new MockResponse().setBody("movie"));
        menu(activity.findViewById(R.id.play_toolbar), R.id.download_video);
        assertEquals(activity.getString(R.string.paly_download), ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // Confirming the download dialog queues the video under its id "p1" and names the file
        // after it.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        final DownloadTask task = task("p1");
        waitFor(() -> task.progress.status == Progress.FINISH);
        assertEquals("FV-Download-p1.mp4", task.progress.fileName);

        Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().pause();
        // Pausing a second player built from the same intent leaves the first player's video view
        // stopped.
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        ((Toolbar) activity.findViewById(R.id.play_toolbar)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        // Without the "imgurl" extra the player finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(PlayVideoActivity.class).setup().get().isFinishing());
    }
}
