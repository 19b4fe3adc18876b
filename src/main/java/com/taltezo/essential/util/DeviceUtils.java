/*
 * Device helpers: reads the Android ID and left-pads it with zeros to 32 characters, and caches a
 * model check for specific phone models.
 */
package com.taltezo.essential.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Arrays;
import java.util.HashSet;

public final class DeviceUtils {
    private static final String model = Build.MODEL.toLowerCase();
    private static final String manufacturer = Build.MANUFACTURER.toLowerCase();

    private static final HashSet<String> huaweiModels = new HashSet<String>(Arrays.asList(
            "huawei nxt-al10",
            "huawei nxt-l29",
            "nxt-dl00",
            "nxt-cl00",
            "nxt-tl00"
    ));

    private static final HashSet<String> plkModels = new HashSet<String>(Arrays.asList(
            "plk-l01",
            "plk-al10",
            "plk-tl01",
            "plk-ul00",
            "plk-cl00",
            "plk-al00"
    ));

    /**
     * Any Throwable while reading leaves the empty string.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
        }
        return androidId;
    }
    
    /**
     * Returns null only for a null context.
     */
    public static String getPaddedAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        String androidId = getAndroidId(context);

        int length = androidId != null ? androidId.length() : 0;

        StringBuilder builder = new StringBuilder();
        // Pads on the left: a 16-character ID gets 16 zeros in front, a null ID gives 32 zeros,
        // and an ID of 32 or more characters gets none.
        for (int j = 0; j < 32 - length; ++j) {
            builder.append('0');
        }
        if (androidId != null) {
            builder.append(androidId);
        }
        return builder.toString();
    }

    private static Boolean isSamsungNoteCache;
    public static boolean isSamsungNote() {
        if (isSamsungNoteCache == null) {
            // Case-insensitive prefix match on the model, so "sm-n9005" matches; the result is
            // computed once and cached.
            isSamsungNoteCache = model.matches("(?i)(SM-N900|SM-N750).*");
        }
        return isSamsungNoteCache;
    }
}
