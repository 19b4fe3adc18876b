package com.cmcm.freevpn;

import com.astuetz.PagerSlidingTabStrip;
import com.cmcm.freevpn.report.VpnReporter;

final class MainActivityPagerSlidingTab$23 implements PagerSlidingTabStrip.b_2 {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$23(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void a(int i, int i2) {
        // Reports only when the first argument is 0. A second argument of 2 sends 31, 1 sends 30,
        // and any other value sends nothing.
        if (i == 0) {
            if (i2 == 2) {
                VpnReporter.reportStatus((byte) 31);
            } else if (i2 == 1) {
                VpnReporter.reportStatus((byte) 30);
            }
        }
    }
}
