/*
 * Stand-in for the com.lzy.okgo / com.lzy.okserver download library, which no registry here
 * serves: a small working replacement on OkHttp and SQLite, written from the app's calls.
 */
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * One download: start() queues it (WAITING) on OkDownload's pool, where it runs (LOADING) into
 * folder + fileName and ends FINISH or ERROR; pause() stops it (PAUSE) and a later start()
 * resumes with a Range request where the server honours one.
 */
public class DownloadTask implements Runnable {
    public Progress progress;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private volatile Call call;

    public DownloadTask(String tag, String url, String folder) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = url;
        progress.folder = folder;
        progress.date = System.currentTimeMillis();
        // Here the file name is the URL's text after its last '/', fixed when the task is made.
        // The library instead, when no name was set, picks one at run time from the response's
        // Content-Disposition header or the URL.
        fileName(url.substring(url.lastIndexOf('/') + 1));
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        progress.filePath = new File(progress.folder, fileName).getAbsolutePath();
        return this;
    }

    public synchronized DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    public synchronized void unRegister(String tag) {
        listeners.remove(tag);
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    /**
     * This stub queues a FINISH task and downloads it again, and onStart fires only when the pool
     * runs it. The library's start() calls onStart before queueing. It also throws unless save()
     * was called first. For a finished task it reports onFinish, or onError when the file is gone
     * or the wrong size.
     */
    public synchronized void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) return;
        progress.status = Progress.WAITING;
        progress.exception = null;
        save();
        notifyListeners(Event.PROGRESS);
        OkDownload.getInstance().getThreadPool().execute(this);
    }

    public synchronized void pause() {
        if (progress.status != Progress.WAITING && progress.status != Progress.LOADING) return;
        progress.status = Progress.PAUSE;
        progress.speed = 0;
        OkDownload.getInstance().getThreadPool().remove(this);
        if (call != null) call.cancel();
        save();
        notifyListeners(Event.PROGRESS);
    }

    public void remove(boolean deleteFile) {
        pause();
        if (deleteFile && progress.filePath != null) new File(progress.filePath).delete();
        DownloadManager.getInstance().delete(progress.tag);
        synchronized (OkDownload.class) {
            OkDownload.getInstance().getTaskMap().remove(progress.tag);
        }
        notifyListeners(Event.REMOVE);
    }

    @Override
    public void run() {
        synchronized (this) {
            if (progress.status != Progress.WAITING) return;
            progress.status = Progress.LOADING;
        }
        notifyListeners(Event.START);
        File file = new File(progress.filePath);
        Call current = null;
        long start = file.exists() && progress.currentSize > 0 ? file.length() : 0;
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(progress.url);
        if (start > 0) request.header("Range", "bytes=" + start + "-");
        try {
            current = OkGo.getInstance().getOkHttpClient().newCall(request.build());
            call = current;
            try (Response response = current.execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + progress.url);
                if (response.code() != HttpURLConnection.HTTP_PARTIAL) start = 0;
                long length = response.body().contentLength();
                progress.currentSize = start;
                progress.totalSize = length < 0 ? -1 : start + length;
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(file, start > 0)) {
                    transfer(in, out, current);
                }
            }
            synchronized (this) {
                if (progress.status != Progress.LOADING || current.isCanceled()) return;
                progress.totalSize = progress.currentSize;
                progress.fraction = 1;
                progress.speed = 0;
                progress.status = Progress.FINISH;
            }
            save();
            notifyListeners(Event.PROGRESS);
            notifyListeners(Event.FINISH);
        } catch (IOException e) {
            synchronized (this) {
                if (progress.status != Progress.LOADING || current.isCanceled()) return;
                progress.status = Progress.ERROR;
                progress.speed = 0;
                progress.exception = e;
            }
            save();
            notifyListeners(Event.PROGRESS);
            notifyListeners(Event.ERROR);
        }
    }

    /** Copies while LOADING and not paused, telling the listeners about five times a second. */
    private void transfer(InputStream in, OutputStream out, Call current) throws IOException {
        byte[] buffer = new byte[8192];
        long lastTime = System.currentTimeMillis();
        long lastSize = progress.currentSize;
        int read;
        while (progress.status == Progress.LOADING && !current.isCanceled() && (read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            progress.currentSize += read;
            long now = System.currentTimeMillis();
            if (now - lastTime >= 200) {
                progress.speed = (progress.currentSize - lastSize) * 1000 / (now - lastTime);
                if (progress.totalSize > 0) progress.fraction = (float) progress.currentSize / progress.totalSize;
                lastTime = now;
                lastSize = progress.currentSize;
                save();
                notifyListeners(Event.PROGRESS);
            }
        }
    }

    private enum Event { START, PROGRESS, ERROR, FINISH, REMOVE }

    private void notifyListeners(final Event event) {
        OkGo.runOnMain(() -> {
            List<DownloadListener> current;
            synchronized (DownloadTask.this) {
                current = new ArrayList<>(listeners.values());
            }
            for (DownloadListener listener : current) {
                switch (event) {
                    case START: listener.onStart(progress); break;
                    case PROGRESS: listener.onProgress(progress); break;
                    case ERROR: listener.onError(progress); break;
                    case FINISH: listener.onFinish(new File(progress.filePath), progress); break;
                    case REMOVE: listener.onRemove(progress); break;
                }
            }
        });
    }
}
