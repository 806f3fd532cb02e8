/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: there is no ad network, so
 * every load reports an error to its listener later on the main thread.
 */
package com.google.android.gms.ads;

/** Ad listener: hV loaded, B(errorCode) failed. */
public abstract class a_2 {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public void hV() {
    }

    public void B(int errorCode) {
    }

    static void fail(final a_2 listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.B(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }
}
