package com.cmcm.freevpn;

final class MainActivityPagerSlidingTab$22 implements c.b.d.f_2 {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$22(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final Object apply(Object obj) {
        Long value = (Long) obj;
        // The emitted Long is returned unchanged; this only stamps the current time on a
        // TimeRecord.
        this.tab.new TimeRecord((byte) 0).startTime = System.currentTimeMillis();
        return value;
    }
}
