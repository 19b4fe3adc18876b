package com.cmcm.freevpn;

import com.cmcm.freevpn.notification.PullBackNotification;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.ui.dialog.IntroDialog;

final class MainActivityPagerSlidingTab$28 implements Runnable {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$28(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void run() {
        // Runs only while vpn_intro_visited is unset; the dismiss listener sets it to true.
        if (!PrefHelper.getInstance().getBoolean("vpn_intro_visited", false)) {
            IntroDialog introDialog = new IntroDialog(this.tab.appContext);
            // 17 is Gravity.CENTER.
            introDialog.setGravity(17);
            introDialog.dismissListener = new MainActivityPagerSlidingTab$28$1(this);
            // The pull-back notification is scheduled every time this runs with the flag still
            // unset.
            PullBackNotification.getInstance();
            PullBackNotification.scheduleNotification(1);
        }
    }
}
