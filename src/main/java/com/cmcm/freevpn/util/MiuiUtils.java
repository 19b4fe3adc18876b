/*
 * Detects a MIUI ROM and its version. isMiui checks Build fields. hasMiuiVersionName and the
 * isMiuiV* methods read ro.miui.ui.version.name through ConfigReader. Each keeps its answer in its
 * own static field after the first call. The fields are unsynchronized, so concurrent first calls
 * may each compute the same value.
 */
package com.cmcm.freevpn.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * MIUI 系统判断
 */
public final class MiuiUtils {

    /**
     * Null until the first isMiui call, then holds the cached result.
     */
    private static Boolean isMiui = null;

    private static Boolean hasMiuiUiVersion = null;
    private static String cachedMiuiVersion = "non_set";

    public static boolean isMiui() {
        if (isMiui != null) {
            return isMiui;
        }
        // Set before the checks, so a NoSuchFieldError on a Build field leaves false cached. The
        // first matching field wins.
        isMiui = false;
        try {
            // The do/while(false) lets break skip the remaining checks once one matches.
            do {
                // DISPLAY is uppercased first, so "miui-v8" matches. MODEL, DEVICE and PRODUCT are
                // tested case-sensitively, and MANUFACTURER ignores case.
                if (android.os.Build.DISPLAY != null && android.os.Build.DISPLAY.toUpperCase().contains("MIUI")) {
                    isMiui = true;
                    break;
                }

                if (android.os.Build.MODEL != null && android.os.Build.MODEL.contains("MI-ONE")) {
                    isMiui = true;
                    break;
                }

                if (android.os.Build.DEVICE != null && android.os.Build.DEVICE.contains("mione")) {
                    isMiui = true;
                    break;
                }

                if (android.os.Build.MANUFACTURER != null && android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                    isMiui = true;
                    break;
                }

                if (android.os.Build.PRODUCT != null && android.os.Build.PRODUCT.contains("mione")) {
                    isMiui = true;
                    break;
                }
            } while (false);
        } catch (NoSuchFieldError fe) {
        }
        return isMiui;
    }

    /**
     * 是否含有ro.miui.ui.version.name字段
     * @return true或者false
     */
    public static boolean hasMiuiVersionName() {
        if (null != hasMiuiUiVersion) {
            return hasMiuiUiVersion;
        }
        // Only the exact default "UNKNOWN" counts as absent. Any other result, including null, is
        // cached as true.
        String value = ConfigReader.get("ro.miui.ui.version.name", "UNKNOWN");
        if (null != value && value.equals("UNKNOWN")) {
            hasMiuiUiVersion = false;
        } else {
            hasMiuiUiVersion = true;
        }
        return hasMiuiUiVersion;
    }

    private static boolean isMiuiVersion(String version) {
        // "non_set" marks the property as not yet read, so it is read at most once. If the read
        // yields "", it is never read again and nothing matches.
        if (!TextUtils.isEmpty(cachedMiuiVersion) && cachedMiuiVersion.equals("non_set")) {
            // An unset property reads as "UNKNOWN", which is cached and matches no version.
            cachedMiuiVersion = ConfigReader.get("ro.miui.ui.version.name", "UNKNOWN");
        }
        // Exact, case-sensitive match, e.g. "V8".
        if (!TextUtils.isEmpty(cachedMiuiVersion) && cachedMiuiVersion.equals(version)) {
            return true;
        }
        return false;
    }

    public static boolean isMiuiV5() {
        // V5 through V8 all compare the same cached string, so only the first of these calls reads
        // the property.
        return isMiuiVersion("V5");
    }

    public static boolean isMiuiV6() {
        return isMiuiVersion("V6");
    }

    public static boolean isMiuiV7() {
        return isMiuiVersion("V7");
    }

    public static boolean isMiuiV8() {
        return isMiuiVersion("V8");
    }
}
