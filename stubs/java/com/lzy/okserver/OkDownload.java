/*
 * Stand-in for the com.lzy.okgo / com.lzy.okserver download library, which no registry here
 * serves: a small working replacement on OkHttp and SQLite, written from the app's calls.
 */
package com.lzy.okserver;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Keeps one task per tag; the tasks run on a pool whose core size is how many run at once. */
public class OkDownload {
    private static final OkDownload instance = new OkDownload();
    private final ThreadPoolExecutor threadPool =
            new ThreadPoolExecutor(5, 10, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();
    private String folder;

    public static OkDownload getInstance() {
        return instance;
    }

    public void setFolder(String folder) {
        this.folder = folder;
        new File(folder).mkdirs();
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    public static synchronized DownloadTask request(String tag, Request<File, ? extends Request> request) {
        DownloadTask task = instance.taskMap.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request.getUrl(), instance.folder);
            instance.taskMap.put(tag, task);
        }
        return task;
    }

    /** The tasks of these saved rows, made once and then kept in the task map. */
    public static synchronized List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress progress : progressList) {
            DownloadTask task = instance.taskMap.get(progress.tag);
            if (task == null) {
                task = new DownloadTask(progress);
                instance.taskMap.put(progress.tag, task);
            }
            tasks.add(task);
        }
        return tasks;
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public synchronized void startAll() {
        for (DownloadTask task : new ArrayList<>(taskMap.values())) {
            if (task.progress.status != Progress.FINISH) task.start();
        }
    }

    public synchronized void pauseAll() {
        for (DownloadTask task : new ArrayList<>(taskMap.values())) {
            task.pause();
        }
    }
}
