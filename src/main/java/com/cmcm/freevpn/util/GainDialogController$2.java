package com.cmcm.freevpn.util;

import io.reactivex.functions.Consumer;

/**
 * Hands a failed code registration to the controller.
 */
public final class GainDialogController$2 implements Consumer<Throwable> {
    private final GainDialogController controller;

    public GainDialogController$2(GainDialogController controller) {
        this.controller = controller;
    }

    @Override
    public void accept(Throwable throwable) {
        controller.onError(throwable);
    }
}
