/*
 * Copies a Wish's display fields into final fields and keeps progress as the one mutable value,
 * which vote changes in place. The constructor and the progress field are package-private, so rows
 * are built and changed only from the wishwall package.
 */
package com.cmcm.freevpn.wishwall;

import com.cmcm.freevpn.cloud.model.Wish;

/**
 * A row of the wish wall: a wish of the cloud's list, its progress so far (votes made here count
 * at once) and the points one vote gives.
 */
public final class WishItem {
    public final int id;
    public final int type;
    public final int minVersion;
    public final String title;
    public final String subtitle;
    public final String imageUrl;
    public final long target;
    public final int point;
    /**
     * Volatile because vote's consumers change it on an io thread while getProgress may be read
     * from another.
     */
    volatile long progress;

    WishItem(Wish wish, int point) {
        this.id = wish.getId();
        this.type = wish.getType();
        this.minVersion = wish.getMinVersion();
        this.title = wish.getTitle();
        this.subtitle = wish.getSubtitle();
        this.imageUrl = wish.getImageUrl();
        this.target = wish.getTarget();
        this.progress = wish.getProgress();
        // point comes from WishDataManager's count at build time, not from the Wish.
        this.point = point;
    }

    public long getProgress() {
        return progress;
    }
}
