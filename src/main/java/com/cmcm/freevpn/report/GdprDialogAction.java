/*
 * Reports a GDPR agreement dialog event. show wraps a dialog type and an action byte in an event
 * and reports it, and toBundle packs both bytes under their keys.
 */
package com.cmcm.freevpn.report;

import android.os.Bundle;

import com.cmcm.freevpn.report2.ReportEvent;

public final class GdprDialogAction extends ReportEvent {
    private byte dialogType;
    private byte action;

    /**
     * The constructor is private, so instances come only from show.
     */
    private GdprDialogAction(byte dialogType, byte action) {
        this.dialogType = dialogType;
        this.action = action;
    }

    public static void show(byte dialogType, byte action) {
        new GdprDialogAction(dialogType, action).report(1);
    }

    @Override
    public String getEventName() {
        return "cmvpn_gdpr_agreement_dialog";
    }

    @Override
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putByte("dialog_type", this.dialogType);
        b.putByte("action", this.action);
        return b;
    }
}
