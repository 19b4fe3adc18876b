/*
 * RatingEvent reports a rating dialog type, an action and a star value under cmvpn_rating. All
 * three come from the constructor, and send() uses state 1.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class RatingEvent extends ReportEvent {
    // 评级方式
    private byte dialogType;
    // 应用行为
    private byte action;
    // 评分星级
    private byte star = -1;
    // 版本
    private short version = 1;

    public RatingEvent(byte dialogType, byte action, byte star) {
        this.dialogType = dialogType;
        this.action = action;
        // The constructor always overwrites star, so the -1 initial value is only a fallback if
        // this assignment is removed.
        this.star = star;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_rating";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("dialog_type", dialogType);
        bundle.putByte("action", action);
        bundle.putByte("star", star);
        bundle.putShort("ver", version);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
