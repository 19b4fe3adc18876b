/*
 * Memoizes two device checks in static Boolean fields, where null means not yet computed; the
 * first call runs the check and stores its answer, and later calls return the stored value.
 */
package com.cmcm.freevpn.util;

public final class CachedDeviceFlags {

    private static Boolean cachedFirst;
    private static Boolean cachedSecond;

    public static Boolean cachedFlagOne;
    public static Boolean cachedFlagTwo;
    public static Boolean cachedFlagThree;

    public static boolean isFirstFlagSet() {
        return cachedFirst != null ? cachedFirst : (cachedFirst = DeviceCheckUtil.isLegacyDevice());
    }

    public static boolean isSecondFlagSet() {
        return cachedSecond != null ? cachedSecond : (cachedSecond = DeviceCheckUtil.isMiuiDevice());
    }
}
