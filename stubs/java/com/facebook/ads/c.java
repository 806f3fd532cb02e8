/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: there is no ad
 * network, so every load reports an error to its listener later on the main thread.
 */
package com.facebook.ads;

/** Ad listener: a(ad, error) failed, a(ad) loaded, b clicked, c impression. */
public interface c {
    void a(a_2 ad, b_2 adError);

    void a(a_2 ad);

    void b(a_2 ad);

    void c(a_2 ad);
}
