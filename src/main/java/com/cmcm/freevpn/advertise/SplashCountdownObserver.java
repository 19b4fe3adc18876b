/*
 * Subscribes to the splash ad Single. It hands the subscription handle to SplashAdManager through
 * loadDisposable, then passes the single result to successConsumer or errorConsumer.
 */
package com.cmcm.freevpn.advertise;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.cmcm.freevpn.advertise.callback.AdItem;

/**
 * Forwards results to two consumers. Anything the consumers throw is swallowed.
 */
public final class SplashCountdownObserver implements SingleObserver<AdItem> {

    final SplashAdManager splashAdManager;

    final Consumer<AdItem> successConsumer;

    final Consumer<Throwable> errorConsumer;

    public SplashCountdownObserver(SplashAdManager splashAdManager, Consumer<AdItem> successConsumer, Consumer<Throwable> errorConsumer) {
        this.splashAdManager = splashAdManager;
        this.successConsumer = successConsumer;
        this.errorConsumer = errorConsumer;
    }


    /**
     * RxJava calls this before onSuccess or onError, so the handle is stored before any result
     * arrives.
     */
    @Override
    public final void onSubscribe(Disposable disposable) {
        // Replaces any handle already stored in splashAdManager.loadDisposable.
        splashAdManager.loadDisposable = disposable;
    }

    @Override
    public final void onSuccess(AdItem ad) {
        // Only Exception is caught; an Error from either consumer still propagates out of
        // onSuccess or onError.
        try {
            this.successConsumer.accept(ad);
        } catch (Exception ignored) {

        }

    }

    @Override
    public final void onError(Throwable error) {
        try {
            this.errorConsumer.accept(error);
        } catch (Exception ignored) {

        }
    }
}
