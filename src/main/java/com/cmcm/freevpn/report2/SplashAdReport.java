/*
 * Stores four values from its constructor, writes them into a Bundle under keys of the same names,
 * and send() passes the event to ReportEvent.report.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

/**
 * Open-app (splash) ad report: the splash state, the action, the source of a replay (1 egg,
 * 2 magic hat) and the duration in ms that the action measures.
 */
public final class SplashAdReport extends ReportEvent {
    private byte state;
    private byte action;
    private byte source;
    /**
     * A short, so callers must narrow the duration themselves; only values up to 32767 ms fit
     * without wrapping.
     */
    private short duration;

    public SplashAdReport(byte state, byte action, byte source, short duration) {
        this.state = state;
        this.action = action;
        this.source = source;
        this.duration = duration;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_splash_ad";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("state", state);
        bundle.putByte("action", action);
        bundle.putByte("source", source);
        // Written with putShort, so the bundle keeps the short type rather than an int.
        bundle.putShort("duration", duration);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
