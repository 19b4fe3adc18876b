/*
 * Bridges the ad loader's AdResultListener callback to two RxJava Consumers supplied at
 * construction.
 */
package com.cmcm.freevpn.advertise;

import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdResultListener;

import io.reactivex.functions.Consumer;

/**
 * Forwards AdResultListener results to two consumers. Anything the consumers throw is swallowed.
 */
public final class SplashAdLoadTask implements AdResultListener {

    /**
     * final 作用:使对象引用不变，即对象不能指向其他对象
     */
    final SplashAdManager splashAdManager;

    /**
     * Receives each ready ad, called directly on whatever thread invokes onAdReady.
     */
    final Consumer<AdItem> successConsumer;

    final Consumer<Throwable> errorConsumer;

    public SplashAdLoadTask(SplashAdManager manager, Consumer<AdItem> successCallback, Consumer<Throwable> errorCallback) {
        this.splashAdManager = manager;
        this.successConsumer = successCallback;
        this.errorConsumer = errorCallback;
    }

    @Override
    public final void onAdReady(byte adType, AdItem ad) {
        // Only Exception is caught, so an Error thrown by the consumer still reaches the
        // listener's caller.
        try {
            // adType is dropped. Only the ad reaches the consumer.
            this.successConsumer.accept(ad);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onError(byte errorType, int errorCode, String errorText) {
        // For errorCode 3 and a null errorText, the message reads "load splash ad failed: 3, msg:
        // null", because string concatenation prints null.
        try {
            // errorType is dropped. The code and text are kept only in the Throwable's message.
            this.errorConsumer.accept(new Throwable("load splash ad failed: " + errorCode + ", msg: " + errorText));
        } catch (Exception ignored) {
        }

    }


}
