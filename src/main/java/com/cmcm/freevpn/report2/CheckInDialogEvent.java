/*
 * CheckInDialogEvent reports a single action code from the check-in dialog under
 * cmvpn_check_in_dialog, with version 1. It is sent through ReportEvent.report with state 1.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public class CheckInDialogEvent extends ReportEvent {
    private static final String TAG = CheckInDialogEvent.class.getSimpleName();
    private byte action;
    private short version = 1;

    public CheckInDialogEvent(byte action) {
        this.action = action;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_check_in_dialog";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("action", action);
        bundle.putShort("ver", version);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
