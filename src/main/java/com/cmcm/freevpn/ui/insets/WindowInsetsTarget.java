/*
 * Implementers return an array of view ids; an empty array names no view.
 */
package com.cmcm.freevpn.ui.insets;

/**
 * A screen that names the views which fit the system windows (under a translucent status bar).
 */
public interface WindowInsetsTarget {
    int[] getFitsSystemWindowsViewIds();
}
