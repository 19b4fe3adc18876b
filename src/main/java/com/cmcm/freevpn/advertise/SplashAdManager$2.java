package com.cmcm.freevpn.advertise;

import android.os.Looper;

import c.b.r;
import c.b.t;

import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdResultListener;

/**
 * Emits the single result of requestSplashAd. If the activity is gone, requestSplashAd calls
 * neither method below, so nothing is emitted.
 */
public final class SplashAdManager$2 implements t<AdItem> {

    final SplashAdManager splashAdManager;

    public SplashAdManager$2(SplashAdManager manager) {
        this.splashAdManager = manager;
    }

    @Override
    public final void a(final r<AdItem> emitter) {
        // Looper.prepare throws if the thread already has a Looper, so it is called only when
        // myLooper is null.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        this.splashAdManager.requestSplashAd(new AdResultListener() {
            @Override
            public void onAdReady(byte adsourceType, AdItem itemAd) {
                if (!emitter.b()) {
                    emitter.a(itemAd);
                }
            }

            @Override
            public void onError(byte adsourceType, int errorCode, String errorText) {
                if (!emitter.b()) {
                    emitter.a(new Throwable("load gift box ad failed: " + errorCode + ", msg: " + errorText));
                }
            }

        });
    }
}
