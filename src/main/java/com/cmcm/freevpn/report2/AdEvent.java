/*
 * AdEvent reports one ad-related user or display event under the name cmvpn_ad. The two
 * constructors fill the fields, and send() hands the event to ReportEvent.report with state 1.
 * report then calls toBundle() to turn the fields into keyed analytics parameters.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class AdEvent extends ReportEvent {
    private byte activityPage;
    private byte action;
    private byte adType;
    private byte notShowReason;
    private String errorCode;
    private int loadTime;

    /**
     * The short constructor sets notShowReason to 0 and leaves loadTime at its default of 0. Both
     * values are still sent in the bundle.
     */
    public AdEvent(byte entranceType, byte action, byte adType, String errorCode) {
        this.activityPage = entranceType;
        this.action = action;
        this.adType = adType;
        this.notShowReason = (byte) 0x00;
        this.errorCode = errorCode;
    }

    public AdEvent(byte entranceType, byte action, byte adType, byte notShowReason, String errorCode, int loadTime) {
        this.activityPage = entranceType;
        this.action = action;
        this.adType = adType;
        this.notShowReason = notShowReason;
        this.errorCode = errorCode;
        this.loadTime = loadTime;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_ad";
    }

    public final void send() {
        // State 1 skips the Android-id filter in report, because that filter applies only to
        // states 2 and 3, and it takes the onReport callback branch.
        super.report(1);
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("activitypage", activityPage);
        bundle.putByte("action", action);
        bundle.putByte("ad_type", adType);
        bundle.putByte("notshow_reason", notShowReason);
        bundle.putString("error_code", errorCode);
        bundle.putInt("load_time", loadTime);
        // The schema version is fixed at 3 here and is written as an int, not as a short.
        bundle.putInt("ver", 3);
        return bundle;
    }
}
