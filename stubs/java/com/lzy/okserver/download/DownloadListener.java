/*
 * Stand-in for the com.lzy.okgo / com.lzy.okserver download library, which no registry here
 * serves: a small working replacement on OkHttp and SQLite, written from the app's calls.
 */
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

/** Told of a task's changes, always on the main thread. */
public abstract class DownloadListener {
    /** The key the task keeps this listener under; unRegister(tag) drops it. */
    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    public abstract void onRemove(Progress progress);
}
