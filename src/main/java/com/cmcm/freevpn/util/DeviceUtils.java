/*
 * Answers which device family, ROM and network the app runs on. Most checks test the lowercased
 * Build strings, cached at class load, against fixed sets and substrings. The MCC checks go
 * through getMcc, and the EMUI checks read the version property on every call. Only the Samsung
 * Note result is cached after its first call; the other methods recompute each time and take no
 * lock.
 */
package com.cmcm.freevpn.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Device checks based on Build fields, system properties and the SIM operator. Model, manufacturer
 * and brand are lowercased once at class load, and the comparisons against them are
 * case-sensitive.
 */
public final class DeviceUtils {
    /**
     * Null until the first isSamsungNote call, then holds the cached result.
     */
    private static Boolean samsungNoteCache;

    //手机型号
    private static final String deviceModel = Build.MODEL.toLowerCase();

    //系统制造商
    private static final String deviceManufacturer = Build.MANUFACTURER.toLowerCase();

    //系统品牌
    private static final String deviceBrand = Build.BRAND.toLowerCase();

    //华为手机和荣耀手机
    private static final HashSet<String> plkModels = new HashSet<String>(Arrays.asList(
            new String[] { "plk-l01", "plk-al10", "plk-tl01", "plk-ul00", "plk-cl00", "plk-al00" }));

    //华为nxt系列手机
    private static final HashSet<String> huaweiNxtModels = new HashSet<String>(Arrays.asList(
            new String[] { "huawei nxt-al10", "huawei nxt-l29", "nxt-dl00", "nxt-cl00", "nxt-tl00" }));

    //红米系列手机
    private static final HashSet<String> redmiNote3Models = new HashSet<String>(Arrays.asList(
            new String[] { "Redmi Note 3" }));

    //国内mcc编号
    private static final HashSet<String> chinaMccs = new HashSet<String>(Arrays.asList(new String[] { "460", "461" }));

    //EMUI 2.x 版本前缀
    private static final String emotionUi2Prefix = "EmotionUi_2.".toLowerCase();

    //EMUI 版本前缀
    private static final String emotionUiPrefix = "EmotionUi_".toLowerCase();

    public static boolean isHuaweiFlagship() {
        // These are plain substring tests, so a model such as "huawei p8 lite" counts, as does any
        // model text holding "p7", "p8" or "p9" anywhere.
        return deviceManufacturer.contains("huawei") && (deviceModel.contains("p7") || deviceModel.contains("p8") || deviceModel.contains("p9") || deviceModel.contains("nxt-al10"));
    }

    public static boolean isHuaweiFlagship(Context context) {
        // The context is not used; the answer comes from the cached Build strings alone.
        return isHuaweiFlagship();
    }

    public static boolean isHtc() {
        // Brand, not manufacturer, is tested, and only as a substring.
        return deviceBrand.contains("htc");
    }

    public static boolean isSamsungNote() {
        if (samsungNoteCache == null) {
            // (?i) makes the prefix match case-insensitive, which the lowercased model needs.
            samsungNoteCache = deviceModel.matches("(?i)(SM-N900|SM-N750).*");
        }
        // The cache is unsynchronized, so two first calls may both compute the same value. That is
        // harmless because the inputs never change.
        return samsungNoteCache;
    }

    public static boolean isHuaweiNxt() {
        // An entry matches only when the lowercased model contains it.
        return matchesAnyModel(huaweiNxtModels);
    }

    public static boolean isRedmiNote3() {
        return matchesAnyModel(redmiNote3Models);
    }

    /**
     * Substring match: true if the model contains any entry, e.g. "huawei nxt-al10 x" matches
     * "huawei nxt-al10". An empty set gives false.
     */
    private static boolean matchesAnyModel(HashSet<String> list) {
        for (String model : list) {
            if (deviceModel.contains(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a null context or when the SIM operator is null or shorter than three
     * characters. Returns "" if the lookup throws. Otherwise returns the first three digits, e.g.
     * "46001" gives "460".
     */
    public static String getMcc(Context context) {
        String result = null;

        if (context != null) {
            result = "";

            try {
                // A missing telephony service makes getSystemService return null. The call on it
                // then throws inside the try, and the method returns "".
                String simOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();

                if (simOperator != null && simOperator.length() >= 3) {
                    result = simOperator.substring(0, 3);
                } else {
                    result = null;
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Returns -1 whenever getMcc gives null, "" or non-numeric text, since the parse exception is
     * swallowed.
     */
    public static int getMccAsInt(Context context) {
        String mcc = getMcc(context);
        int mccNum = -1;

        try {
            mccNum = Integer.valueOf(mcc);
        } catch (Exception e) {
        }

        return mccNum;
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // ANDROID_ID is read through Settings.System. Any failure, including a null context
            // reaching getContentResolver, leaves the empty string.
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
        }
        return androidId;
    }

    /**
     * Left-pads the ID with '0' to 32 characters, e.g. "abc" becomes 29 zeros plus "abc". A null
     * ID yields 32 zeros, and an ID of 32 or more characters is returned unchanged.
     */
    public static String getPaddedAndroidId(Context context) {
        if (context == null) {
            return null;
        }

        String androidId = getAndroidId(context);

        // A null ID counts as length zero, so the loop still pads to 32. For IDs of 32 or more
        // characters the loop bound is zero or negative, so nothing is added and nothing is cut.
        int length = androidId != null ? androidId.length() : 0;
        StringBuilder paddedStringBuilder = new StringBuilder();

        for (int i = 0; i < 32 - length; i++) {
            paddedStringBuilder.append('0');
        }

        if (androidId != null) {
            paddedStringBuilder.append(androidId);
        }

        return paddedStringBuilder.toString();
    }

    public static boolean isSamsung() {
        // This is an exact, case-sensitive test of the manufacturer property. An unreadable
        // property gives "unknown", which does not match.
        return "samsung".equals(ConfigReader.get("ro.product.manufacturer", "unknown"));
    }

    /**
     * Tests the model string, not the manufacturer, for "huawei". A device whose model lacks the
     * word is caught only by the set or flagship checks.
     */
    public static boolean isHuaweiDevice() {
        return deviceModel.contains("huawei") || matchesAnyModel(huaweiNxtModels) || matchesAnyModel(plkModels) || isHuaweiFlagship();
    }

    /**
     * 获取当前华为手机的版本号
     */
    private static int getEmuiVersion() {
        // Only the single character after the prefix is parsed, e.g. "EmotionUI_3.1" gives 3. A
        // missing property, another prefix or a non-digit gives 0. The lowercased copy is only for
        // the prefix test, and indices are the same in both strings.
        String systemVersion = SystemProperties.get("ro.build.version.emui", "unknown");
        String systemVersionLower = systemVersion.toLowerCase();
        if (systemVersionLower.startsWith(emotionUiPrefix)) {
            try {
                return Integer.parseInt(systemVersion.substring(emotionUiPrefix.length(), emotionUiPrefix.length() + 1));
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public static boolean isEmui3OrHigher() {
        // Because only one digit is parsed, the check passes when the version's first digit is 3
        // through 9.
        return getEmuiVersion() >= 3;
    }

    public static boolean isEmuiVersion3() {
        // True only when the single parsed digit is exactly 3, for example "EmotionUI_3.0.5".
        if (getEmuiVersion() == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null or empty MCC never matches, so the result is false.
     */
    public static boolean isChinaMcc(Context c) {
        // A SIM operator such as "46001" gives "460", which is in the set. Comparing from the set
        // entry makes a null mcc simply fail.
        String mcc = getMcc(c);

        for (String chinaMcc : chinaMccs) {
            if (chinaMcc.equals(mcc)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取屏幕是否开启状态
     */
    public static boolean isScreenOn(Context context) {
        boolean result = false;
        // A null context throws here, outside the try, so callers must pass a real one.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service reads as screen off.
        if (null == pm) {
            return result;
        }
        try {
            // isInteractive exists only from API 20 (KITKAT_WATCH), so older releases use
            // isScreenOn. Any exception leaves false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                result = pm.isScreenOn();
            } else {
                result = pm.isInteractive();
            }
        } catch (Throwable t) {
        }
        return result;
    }
}
