/*
 * Stand-in for the com.lzy.okgo / com.lzy.okserver download library, which no registry here
 * serves: a small working replacement on OkHttp and SQLite, written from the app's calls.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
