/*
 * Base activity that the app's screens extend to get their ads. loadSplashAd starts a Facebook
 * interstitial request. Only that request's load-error callback starts the Google interstitial.
 * loadFacebookBanner fills a container with a Facebook banner and falls back to a Google banner on
 * error. The two interstitial fields are shared between the loaders and onDestroy, which checks
 * the Facebook one first and then the Google one. The time field gates new Facebook requests to
 * one per 30 seconds after a show, and a failed Google load resets it to zero.
 */
package net.bralavex.download.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.b_2;
import com.facebook.ads.e;
import com.facebook.ads.h;
import com.facebook.ads.i;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c;
import com.google.android.gms.ads.d;
import com.google.android.gms.ads.g;

import net.bralavex.download.R;

public class BaseActivity extends AppCompatActivity {

    protected g googleInterstitial;
    protected h facebookInterstitial;
    /**
     * Millisecond timestamp of the last interstitial show in onDestroy. It is zero until then or
     * after a Google load failure, so the 30-second gate in loadFacebookSplash passes at once in
     * those cases.
     */
    private long time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // The two checks are independent. When both fields are set and pass their checks, both
        // branches run and time ends with the later timestamp.
        if (facebookInterstitial != null) {
            if ( facebookInterstitial.ej()) {
                facebookInterstitial.ek();
                time =System.currentTimeMillis();
            }
        }
        if (googleInterstitial!=null){
            if (googleInterstitial.isLoaded()){
                googleInterstitial.show();
                time =System.currentTimeMillis();
            }
        }
        super.onDestroy();
    }

    protected void loadSplashAd(){
        loadFacebookSplash();
    }

    private void loadGoogleInterstitial() {
        // A new request is built only when none exists or the current one is neither loaded nor
        // md(). Otherwise the existing object is kept and nothing new is requested.
        if (googleInterstitial==null||(!googleInterstitial.isLoaded()&&!googleInterstitial.md())) {
            googleInterstitial = new g(this);
            googleInterstitial.setAdUnitId(getString(R.string.splash_ad_unitId));
            googleInterstitial.setAdListener(new a_2() {
                @Override
                public void hV() {
                    super.hV();
                }

                @Override
                public void B(int errorCode) {
                    super.B(errorCode);
                    Log.e("TGA", "interstitialAd ad load failed:" + errorCode);
                    // Resetting to zero lets the next loadFacebookSplash call pass its 30-second
                    // check immediately.
                    time=0;
                }
            });
            c adRequest = new c.a_2().mU();
            googleInterstitial.a(adRequest);
        }
    }

    private void loadGoogleBanner(final int unitId,final ViewGroup container) {
        AdView adView = new AdView(this);
        adView.setAdSize(d.afd);
        adView.setAdUnitId(getString(unitId));
        adView.setAdListener(new a_2() {
            @Override
            public void hV() {
                super.hV();
                // The container is revealed only once a banner has loaded. On failure it keeps
                // whatever visibility the caller left.
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void B(int errorCode) {
                super.B(errorCode);
                Log.e("TGA", "ad load failed:" + errorCode);
            }
        });
        adView.a(new c.a_2().mU());
        // Clearing first means the Google banner replaces anything already there, including the
        // Facebook AdView that loadFacebookBanner added before falling back.
        container.removeAllViews();
        container.addView(adView);
    }

    private void loadFacebookSplash() {
        // Example: with time at 100000 and a call at 120000, the difference is 20000, below 30000,
        // so no request is made; at 130000 or later it proceeds. With time at zero any current
        // clock value passes.
        if (System.currentTimeMillis()-time>=30000) {
            facebookInterstitial = new h(this, getString(R.string.fb_splash_ad_unitId));
            facebookInterstitial.a(new i() {
                @Override
                public void e(com.facebook.ads.a_2 ad) {

                }

                @Override
                public void f(com.facebook.ads.a_2 ad) {
                    Log.e("TGA", "close");
                    facebookInterstitial.destroy();
                }

                @Override
                public void a(com.facebook.ads.a_2 ad, b_2 adError) {
                    Log.e("TGA", "facebook ad load error:" + adError.dV());
                    // A Facebook load error is the only path that starts the Google interstitial.
                    loadGoogleInterstitial();
                }

                @Override
                public void a(com.facebook.ads.a_2 ad) {
                    Log.e("TGA", "facebook ad load ok:");
                }

                @Override
                public void b(com.facebook.ads.a_2 ad) {

                }

                @Override
                public void c(com.facebook.ads.a_2 ad) {

                }
            });
            facebookInterstitial.ed();
        }
    }


    /**
     * Both unit ids are string resource ids. A googleUnitId of 0 turns off the Google fallback.
     */
    protected void loadFacebookBanner(final int fbUnitId, final int googleUnitId,final ViewGroup container) {
        final com.facebook.ads.AdView fbAdView = new com.facebook.ads.AdView(BaseActivity.this, getString(fbUnitId), e.oa);
        // The Facebook view is added to the container before any result arrives. The container is
        // made visible only by the success callback below.
        container.addView(fbAdView);
        fbAdView.ed();
        fbAdView.setAdListener(new com.facebook.ads.c() {
            @Override
            public void a(com.facebook.ads.a_2 ad, b_2 adError) {
                Log.e("TGA", "facebook ad load error:" + adError.dV());
                if (googleUnitId!=0)
                loadGoogleBanner(googleUnitId,container);
            }

            @Override
            public void a(com.facebook.ads.a_2 ad) {
                Log.e("TGA", "facebook ad load ok:");
               container.setVisibility(View.VISIBLE);
            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {

            }
        });
    }
}
