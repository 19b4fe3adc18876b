/*
 * Answers one version question from Build.VERSION.SDK_INT, so the result is fixed for the life of
 * the process.
 */
package com.cmcm.freevpn.util;

import android.os.Build;

public final class SystemCheck {
    private SystemCheck() {
    }

    /**
     * True where a TYPE_TOAST window may be added without the overlay permission: KitKat up to
     * Android 7.0 (7.1 and later refuse it).
     */
    public static boolean isSupported() {
        // Example: API 24 (7.0) passes, API 25 (7.1) fails, and API 18 fails.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;
    }
}
