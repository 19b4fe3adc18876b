package com.cmcm.freevpn.advertise;

import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdResultListener;

/**
 * Forwards AdResultListener results to two consumers. Anything the consumers throw is swallowed.
 */
public final class SplashAdManager$1 implements AdResultListener {

    /**
     * final 作用:使对象引用不变，即对象不能指向其他对象
     */
    final SplashAdManager splashAdManager;

    final c.b.d.e_2 successConsumer;

    final c.b.d.e_2 errorConsumer;

    public SplashAdManager$1(SplashAdManager manager, c.b.d.e_2 successCallback, c.b.d.e_2 errorCallback) {
        this.splashAdManager = manager;
        this.successConsumer = successCallback;
        this.errorConsumer = errorCallback;
    }

    @Override
    public final void onAdReady(byte adType, AdItem ad) {
        try {
            // adType is dropped. Only the ad reaches the consumer.
            this.successConsumer.a(ad);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onError(byte errorType, int errorCode, String errorText) {
        try {
            // errorType is dropped. The code and text are kept only in the Throwable's message.
            this.errorConsumer.a(new Throwable("load splash ad failed: " + errorCode + ", msg: " + errorText));
        } catch (Exception ignored) {
        }

    }


}
