/*
 * Counts the non-blank package names saved in the bypass pref and reports whether the platform can
 * exclude apps.
 */
package com.cmcm.freevpn.bypass;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.freevpn.pref.PrefHelper;

/**
 * Reads the bypass list (apps that use the normal connection instead of the VPN), a comma list in
 * the "by_pass_vpn_list" pref.
 */
public final class BypassHelper {

    private BypassHelper() {
    }

    /** True once the user saved at least one bypass app. */
    public static boolean isConfigured(Context context) {
        return getConfiguredCount(context) > 0;
    }

    public static int getConfiguredCount(Context context) {
        int count = 0;
        // An empty pref splits into one empty string and counts 0. "a, ,b" counts 2, because each
        // piece is trimmed before the emptiness check and split drops trailing empty pieces.
        for (String pkg : PrefHelper.getInstance().getByPassVpnList().split(",")) {
            if (!TextUtils.isEmpty(pkg.trim())) {
                count++;
            }
        }
        return count;
    }

    /** Apps can be kept out of the VPN only from Android 5.0 (VpnService.Builder.addDisallowedApplication). */
    public static boolean isAvailable(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
