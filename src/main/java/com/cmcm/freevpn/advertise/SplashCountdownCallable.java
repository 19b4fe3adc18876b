/*
 * Serves as the source of a Single. Each subscription starts one requestSplashAd call with a fresh
 * listener, and that listener turns the first ad or error into the Single's success or failure.
 */
package com.cmcm.freevpn.advertise;

import android.os.Looper;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdResultListener;

/**
 * Emits the single result of requestSplashAd. If the activity is gone, requestSplashAd calls
 * neither method below, so nothing is emitted.
 */
public final class SplashCountdownCallable implements SingleOnSubscribe<AdItem> {

    final SplashAdManager splashAdManager;

    public SplashCountdownCallable(SplashAdManager manager) {
        this.splashAdManager = manager;
    }

    @Override
    public final void subscribe(final SingleEmitter<AdItem> emitter) {
        // Looper.prepare throws if the thread already has a Looper, so it is called only when
        // myLooper is null.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        this.splashAdManager.requestSplashAd(new AdResultListener() {
            @Override
            public void onAdReady(byte adsourceType, AdItem itemAd) {
                // A result that arrives after the subscriber has disposed is dropped here. Without
                // the check, RxJava would route a late error to RxJavaPlugins.onError.
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(itemAd);
                }
            }

            @Override
            public void onError(byte adsourceType, int errorCode, String errorText) {
                if (!emitter.isDisposed()) {
                    // Failures carry only a plain Throwable whose message holds the code and text.
                    emitter.onError(new Throwable("load gift box ad failed: " + errorCode + ", msg: " + errorText));
                }
            }

        });
    }
}
