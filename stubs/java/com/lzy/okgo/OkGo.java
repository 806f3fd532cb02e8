/*
 * Stand-in for the com.lzy.okgo / com.lzy.okserver download library, which no registry here
 * serves: a small working replacement on OkHttp and SQLite, written from the app's calls.
 */
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo instance = new OkGo();
    private final OkHttpClient client = new OkHttpClient();
    private Context context;

    public static OkGo getInstance() {
        return instance;
    }

    /** Keeps the application context for the database. */
    public OkGo init(Application application) {
        context = application;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
