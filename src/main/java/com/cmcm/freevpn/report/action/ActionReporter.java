/*
 * An event object that stores the action code, wish id and points, writes them into a Bundle under
 * fixed keys with "ver" always 1, and hands itself to ReportEvent.report through report().
 */
package com.cmcm.freevpn.report.action;

import android.os.Bundle;

import com.cmcm.freevpn.report2.ReportEvent;

/**
 * The wish wall's analytics event (cmvpn_wishwall): 1 list shown, 2 vote, 3 update opened,
 * 7 too few points, 8 feedback opened; with the wish and the points of a vote.
 */
public final class ActionReporter extends ReportEvent {
    private final byte action;
    private final String wishId;
    private final String points;

    public ActionReporter(int action, String wishId, String points) {
        // The int is narrowed to a byte, so only codes from -128 to 127 survive unchanged; the
        // listed codes 1 to 8 fit.
        this.action = (byte) action;
        this.wishId = wishId;
        this.points = points;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_wishwall";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("action", action);
        bundle.putString("wish_id", wishId);
        bundle.putString("points", points);
        bundle.putShort("ver", (short) 1);
        return bundle;
    }

    public final void report() {
        super.report(1);
    }
}
