/*
 * Forwards dp-to-pixel conversion to DisplayUtils: the one-argument form to dipToPixels and the
 * context form to dpToPx.
 */
package com.cmcm.freevpn.util;

import android.content.Context;

/**
 * The name some callers use for the dp conversions of {@link DisplayUtils}.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(float dp) {
        return DisplayUtils.dipToPixels(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }
}
