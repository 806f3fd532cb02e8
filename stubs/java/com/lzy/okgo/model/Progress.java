/*
 * Stand-in for the com.lzy.okgo / com.lzy.okserver download library, which no registry here
 * serves: a small working replacement on OkHttp and SQLite, written from the app's calls.
 */
package com.lzy.okgo.model;

import java.io.Serializable;

/** The state of one download task, as it is kept in the database. */
public class Progress {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public float fraction;
    public long totalSize;
    public long currentSize;
    public long speed;
    public volatile int status = NONE;
    /** When the task was made; the lists are ordered by it. */
    public long date;
    public Serializable extra1;
    public Throwable exception;
}
