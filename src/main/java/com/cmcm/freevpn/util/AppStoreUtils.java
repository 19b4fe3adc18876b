/*
 * Builds the invite code and link from the saved user info. getShareCode and getShareUrl return
 * the same values as getInviteCode and getInviteLink, and openAppStore passes straight on to
 * MarketUtils.
 */
package com.cmcm.freevpn.util;

import android.content.Context;

import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.pref.PrefHelper;

public final class AppStoreUtils {
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.cmcm.freevpn";

    private AppStoreUtils() {
    }

    /** The user's invite code from the saved user info; "" before the first login. */
    public static String getInviteCode() {
        UserInfo userInfo = PrefHelper.getInstance().getUserInfo();
        String code = userInfo != null ? userInfo.getInviteCode() : null;
        return code != null ? code : "";
    }

    /** The store link that carries the invite code as the install referrer. */
    public static String getInviteLink() {
        // Before the first login the link ends in an empty referrer; the code is appended as it
        // is, with no URL encoding.
        return STORE_URL + "&referrer=" + getInviteCode();
    }

    public static String getShareCode() {
        return getInviteCode();
    }

    public static String getShareUrl() {
        return getInviteLink();
    }

    public static boolean openAppStore(Context context, String packageName) {
        return MarketUtils.openMarket(context, packageName);
    }
}
