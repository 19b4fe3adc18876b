package com.cmcm.freevpn.util;

import com.cmcm.freevpn.cloud.model.GainInfo;

import io.reactivex.functions.Consumer;

/**
 * Hands a successful code registration to the controller.
 */
public final class GainDialogController$1 implements Consumer<GainInfo> {
    private final GainDialogController controller;

    public GainDialogController$1(GainDialogController controller) {
        this.controller = controller;
    }

    @Override
    public void accept(GainInfo gainInfo) {
        controller.onSuccess(gainInfo);
    }
}
