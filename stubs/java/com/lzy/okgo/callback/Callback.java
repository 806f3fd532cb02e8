/*
 * Stand-in for the com.lzy.okgo / com.lzy.okserver download library, which no registry here
 * serves: a small working replacement on OkHttp and SQLite, written from the app's calls.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/** Every method but convertResponse is called on the main thread. */
public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onCacheSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    void uploadProgress(Progress progress);

    void downloadProgress(Progress progress);

    /** Called on the background thread to turn the HTTP answer into T. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
