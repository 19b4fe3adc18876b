package com.cmcm.freevpn;

final class MainActivityPagerSlidingTab$19$1 implements Runnable {
    final MainActivityPagerSlidingTab$19 listener;

    MainActivityPagerSlidingTab$19$1(MainActivityPagerSlidingTab$19 mainActivityPagerSlidingTab$19) {
        this.listener = mainActivityPagerSlidingTab$19;
    }

    @Override
    public final void run() {
        // Dismiss callback for cards polled by $19, where $17$1 calls access$2100 instead.
        MainActivityPagerSlidingTab.access$2300(this.listener.tab);
    }
}
