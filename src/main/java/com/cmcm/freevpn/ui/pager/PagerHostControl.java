/*
 * Every request carries the asking page's index, so the host can ignore pages that are off screen;
 * a page can call isCurrentPage to check first.
 */
package com.cmcm.freevpn.ui.pager;

/**
 * What a BasePage may ask of the activity that hosts it in a ViewPager. Each request names the
 * asking page; only the page on screen is obeyed.
 */
public interface PagerHostControl {
    /** Locks or unlocks swiping and the tab strip. */
    void setPagingForPage(boolean enabled, int pageIndex);

    boolean isCurrentPage(int pageIndex);

    /** Shows or hides the host's loading overlay. */
    void setPageLoading(boolean loading, int pageIndex);

    /** Runs a refresh the host held back (e.g. the dialogs after a connect launch). */
    void resumePendingRefresh();
}
