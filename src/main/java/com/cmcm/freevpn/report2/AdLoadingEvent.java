/*
 * AdLoadingEvent reports an ad loading time under cmvpn_ad_loading. The action is fixed at 1, so
 * only loadTime varies between instances.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class AdLoadingEvent extends ReportEvent {
    private short version = 1;
    // 行为类型
    private byte action = 0x01;
    /**
     * The value is copied straight from the constructor. No unit or range is enforced here.
     */
    private int loadTime;

    public AdLoadingEvent(int loadTime) {
        this.loadTime = loadTime;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_ad_loading";
    }

    public final void send() {
        super.report(1);
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("action", action);
        bundle.putInt("load_time", loadTime);
        // The version is written as a short, so readers of the bundle see a short under the key
        // ver.
        bundle.putShort("ver", version);
        return bundle;
    }
}
