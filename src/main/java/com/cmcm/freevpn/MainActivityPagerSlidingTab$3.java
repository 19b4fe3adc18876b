package com.cmcm.freevpn;

import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.pref.PrefHelper;

final class MainActivityPagerSlidingTab$3 implements c.b.d.e_2 {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$3(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void a(Object obj) {
        // Any non-null GainInfo clears the stored referrer content and marks the install as coming
        // from it.
        if (((GainInfo) obj) != null) {
            PrefHelper.getInstance().writeValue("INSTALL_REFERRER_UTM_CONTENT", "");
            PrefHelper.getInstance().putBoolean("INSTALL_FROM_UTM_CONTENT", true);
        }
    }
}
