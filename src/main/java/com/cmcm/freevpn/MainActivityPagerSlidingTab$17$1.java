package com.cmcm.freevpn;

final class MainActivityPagerSlidingTab$17$1 implements Runnable {
    final MainActivityPagerSlidingTab$17 listener;

    MainActivityPagerSlidingTab$17$1(MainActivityPagerSlidingTab$17 mainActivityPagerSlidingTab$17) {
        this.listener = mainActivityPagerSlidingTab$17;
    }

    @Override
    public final void run() {
        // Used as the onDismiss callback of the ad card that $17 peeks from the splash queue.
        MainActivityPagerSlidingTab.access$2100(this.listener.tab);
    }
}
