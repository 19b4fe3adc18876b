package com.cmcm.freevpn;

import java.util.concurrent.TimeoutException;

final class MainActivityPagerSlidingTab$20 implements c.b.d.e_2 {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$20(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void a(Object obj) {
        Throwable th = (Throwable) obj;
        // A TimeoutException records state 8, and any other error records state 3.
        if (th instanceof TimeoutException) {
            this.tab.splashState.setState((byte) 8);
        } else {
            this.tab.splashState.setState((byte) 3);
        }
        // runOnUiThread runs this at once on the UI thread and otherwise posts it, so the view
        // changes stay on that thread.
        this.tab.runOnUiThread(new MainActivityPagerSlidingTab$20$1(this));
    }
}
