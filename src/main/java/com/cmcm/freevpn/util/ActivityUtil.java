/*
 * Static checks on an Activity's lifecycle; a null activity counts as destroyed, and so also as
 * dead and unavailable.
 */
package com.cmcm.freevpn.util;

import android.app.Activity;
import android.content.Context;

public final class ActivityUtil {
    private ActivityUtil() {
    }

    public static int getScreenWidth(Context context) {
        return ViewUtils.getScreenWidth(context);
    }

    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isDestroyed();
    }

    /** Finishing or destroyed: nothing may be shown on it any more. */
    public static boolean isActivityDead(Activity activity) {
        // isDestroyed runs first, so a null activity never reaches isFinishing.
        return isDestroyed(activity) || activity.isFinishing();
    }

    public static boolean isActivityUnavailable(Activity activity) {
        return isActivityDead(activity);
    }
}
