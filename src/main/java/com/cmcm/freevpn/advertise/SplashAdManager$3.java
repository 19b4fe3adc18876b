package com.cmcm.freevpn.advertise;

import c.b.s;

import com.cmcm.freevpn.advertise.callback.AdItem;

/**
 * Forwards results to two consumers. Anything the consumers throw is swallowed.
 */
public final class SplashAdManager$3 implements s<AdItem> {

    final SplashAdManager splashAdManager;

    final c.b.d.e_2 successConsumer;

    final c.b.d.e_2 errorConsumer;

    public SplashAdManager$3(SplashAdManager splashAdManager, c.b.d.e_2 successConsumer, c.b.d.e_2 errorConsumer) {
        this.splashAdManager = splashAdManager;
        this.successConsumer = successConsumer;
        this.errorConsumer = errorConsumer;
    }


    @Override
    public final void a(c.b.b.b_2 disposable) {
        // Replaces any handle already stored in splashAdManager.disposable.
        splashAdManager.disposable = disposable;
    }

    @Override
    public final void a(AdItem ad) {
        try {
            this.successConsumer.a(ad);
        } catch (Exception ignored) {

        }

    }

    @Override
    public final void a(Throwable error) {
        try {
            this.errorConsumer.a(error);
        } catch (Exception ignored) {

        }
    }
}
