/*
 * Stand-in for the com.lzy.okgo / com.lzy.okserver download library, which no registry here
 * serves: a small working replacement on OkHttp and SQLite, written from the app's calls.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Answer from the cache when the URL has a cached answer, else ask the network and keep it. */
    IF_NONE_CACHE_REQUEST
}
