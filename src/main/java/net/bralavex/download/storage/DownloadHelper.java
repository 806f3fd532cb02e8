/*
 * Static front for OkDownload. init configures the shared instance and restores saved tasks.
 * startDownload queues a VideoBean as a persisted task. The getters rebuild task lists from
 * DownloadManager records, and refreshDownloadStats also refills the public counters. startAll and
 * pauseAll use the instance set by init, so init must run first.
 */
package net.bralavex.download.storage;

import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bralavex.download.bean.VideoBean;

public class DownloadHelper {
    /**
     * Evaluated when the class loads; every task is saved under fbdown on external storage.
     */
    public static final String downloadFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fbdown/";
    private static OkDownload okDownload;

    public static int downloadingCount = 0;
    public static int finishedCount = 0;
    public static long finishedSize = 0;

    public static void init() {
        okDownload = OkDownload.getInstance();
        okDownload.setFolder(downloadFolder);
        // Sets the core size of the thread pool OkDownload runs tasks on to 3.
        okDownload.getThreadPool().setCorePoolSize(3);
        List<Progress> allTask = DownloadManager.getInstance().getAll();
        // Recreates tasks from records saved in earlier runs so they appear again after a restart;
        // a null list is skipped.
        if (allTask != null) {
            OkDownload.restore(allTask);
        }
    }

    public static void startDownload(VideoBean videoInfo) {
        // Changes the caller's bean as well; e.g. FV-Download-a/b.mp4 becomes FV-Download-a_b.mp4,
        // so the name cannot point into a subfolder.
        videoInfo.name = videoInfo.name.replace("/", "_");
        GetRequest<File> request = OkGo.<File>get(videoInfo.videoUrl);
        // The video id is both the task tag and the listener tag. The bean rides along in extra1,
        // and save persists the record before start so init can restore it later.
        OkDownload.request(videoInfo.videoId, request)
                .extra1(videoInfo)
                .fileName(videoInfo.name)
                .register(new DownloadFinishListener(videoInfo.videoId))
                .save()
                .start();
    }

    public static List<DownloadTask> getDownloadingTasks() {
        return OkDownload.restore(DownloadManager.getInstance().getDownloading());
    }

    public static List<DownloadTask> getFinishedTasks() {
        return OkDownload.restore(DownloadManager.getInstance().getFinished());
    }

    /**
     * Returns at most two tasks: the first downloading one and the first finished one. The
     * counters start from zero on each call, so an empty list counts none.
     */
    public static List<DownloadTask> refreshDownloadStats() {
        List<DownloadTask> list = new ArrayList<>();
        List<DownloadTask> downTasks = OkDownload.restore(DownloadManager.getInstance().getDownloading());
        List<DownloadTask> finishTasks = OkDownload.restore(DownloadManager.getInstance().getFinished());
        // Reset before counting so repeated calls do not add up; e.g. finished sizes 10 and 20
        // give 30.
        downloadingCount = 0;
        finishedCount = 0;
        finishedSize = 0;
        if (downTasks != null && !downTasks.isEmpty()) {
            list.add(downTasks.get(0));
            downloadingCount = downTasks.size();
        }
        if (finishTasks != null && !finishTasks.isEmpty()) {
            list.add(finishTasks.get(0));
            finishedCount = finishTasks.size();

            for (int i = 0; i < finishTasks.size(); i++) {
                finishedSize += finishTasks.get(i).progress.currentSize;
            }
        }
        return list;
    }

    public static void startAll() {
        okDownload.startAll();
    }

    public static void pauseAll(){
        okDownload.pauseAll();
    }
}
