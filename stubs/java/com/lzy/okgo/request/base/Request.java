/*
 * Stand-in for the com.lzy.okgo / com.lzy.okserver download library, which no registry here
 * serves: a small working replacement on OkHttp and SQLite, written from the app's calls.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.db.DBHelper;
import com.lzy.okgo.model.Response;

import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

public abstract class Request<T, R extends Request> {
    private final String url;
    private CacheMode cacheMode;

    protected Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    /**
     * onStart on the main thread, the call on a background thread, then on the main thread
     * onCacheSuccess, onSuccess or onError, and onFinish.
     */
    public void execute(final Callback<T> callback) {
        OkGo.runOnMain(() -> callback.onStart(this));
        new Thread(() -> {
            boolean useCache = cacheMode == CacheMode.IF_NONE_CACHE_REQUEST;
            try {
                byte[] cached = useCache ? DBHelper.get().getCache(url) : null;
                if (cached != null) {
                    T body = callback.convertResponse(answer(cached, null));
                    OkGo.runOnMain(() -> callback.onCacheSuccess(new Response<>(body)));
                } else {
                    okhttp3.Response response = OkGo.getInstance().getOkHttpClient()
                            .newCall(new okhttp3.Request.Builder().url(url).build()).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new java.io.IOException("HTTP " + response.code() + " for " + url);
                    }
                    byte[] bytes = response.body().bytes();
                    T body = callback.convertResponse(answer(bytes, response.body().contentType()));
                    if (useCache) DBHelper.get().putCache(url, bytes);
                    OkGo.runOnMain(() -> callback.onSuccess(new Response<>(body)));
                }
            } catch (Throwable e) {
                // The error Response here carries only a null body, so onError never sees the
                // Throwable. The library's error Response also holds the exception and the raw
                // response.
                OkGo.runOnMain(() -> callback.onError(new Response<T>(null)));
            }
            OkGo.runOnMain(callback::onFinish);
        }).start();
    }

    private okhttp3.Response answer(byte[] bytes, MediaType type) {
        return new okhttp3.Response.Builder()
                .request(new okhttp3.Request.Builder().url(url).build())
                .protocol(Protocol.HTTP_1_1).code(HttpURLConnection.HTTP_OK).message("OK")
                .body(ResponseBody.create(type, bytes)).build();
    }
}
