/*
 * Reads the "android_id" value through System settings using the context from
 * EssentialImpl.getApp, returning an empty string when there is no context or the lookup throws.
 * The first non-empty result is then kept in a static cache.
 */
package com.drarivik.util;

import android.content.Context;
import android.provider.Settings;

import com.taltezo.essential.EssentialImpl;

public final class AndroidIdUtil {
    public static String getAndroidId() {
        String result = "";
        try {
            Context context = EssentialImpl.getApp();
            if (context != null) {
                result = Settings.System.getString(context.getContentResolver(), "android_id");
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * A null or empty value is looked up again on every cached call, so a failed read is never
     * remembered.
     */
    private static String cachedAid;

    /** The Android ID, looked up once per process. */
    public static synchronized String getAidWithCache() {
        if (cachedAid == null || cachedAid.isEmpty()) {
            cachedAid = getAndroidId();
        }
        return cachedAid;
    }
}
