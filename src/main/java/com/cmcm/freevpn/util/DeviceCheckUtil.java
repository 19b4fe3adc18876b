/*
 * Static device checks. Most public boolean methods return one MiuiUtils version test unchanged.
 * isSystemApp and hasElevatedAccess also combine the MIUI version with a flag test on this app's
 * ApplicationInfo, fetched through PackageInfoCache. Where the version calls for it,
 * hasElevatedAccess uses an app-ops check reached by reflection instead. Every lookup takes this
 * app's package name from the FreeVPNApplication instance's base context, so that instance must
 * exist before any non-delegating method runs. Errors are swallowed, but the fallback differs by
 * path: a failed package lookup makes the overlay checks report true, while a failed reflection
 * step reports false.
 */
package com.cmcm.freevpn.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cmcm.freevpn.FreeVPNApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Device check util
 */
@SuppressWarnings({"MagicNumber", "unused", "unchecked"})
public class DeviceCheckUtil {
    public static final String TAG = DeviceCheckUtil.class.getSimpleName();

    // This method and the five below each return a single MiuiUtils test as is: isMiui,
    // hasMiuiVersionName, then the MIUI V5, V6, V7 and V8 tests in turn. What they report is that
    // MIUI test.
    public static boolean isRootAvailable() {
        return MiuiUtils.isMiui();
    }

    public static boolean isDebugBuild() {
        return MiuiUtils.hasMiuiVersionName();
    }

    public static boolean isLegacyDevice() {
        return MiuiUtils.isMiuiV5();
    }

    public static boolean isMiuiDevice() {
        return MiuiUtils.isMiuiV6();
    }

    public static boolean isEmulator() {
        return MiuiUtils.isMiuiV7();
    }

    public static boolean isHuaweiDevice() {
        return MiuiUtils.isMiuiV8();
    }

    // Any exception thrown while reading the flags is caught here, so callers get false instead of
    // a crash.
    public static boolean isSystemApp() {
        boolean result = false;

        try {
            result = checkSystemFlags();
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * On MIUI V5, true unless an SDK-dependent flag bit is set in this App's ApplicationInfo
     */
    private static boolean checkSystemFlags() {
        // Starts true, so a V5 device whose flag word has neither tested bit set returns true.
        boolean result = true;

        if (MiuiUtils.isMiuiV5()) {
            String packageName = FreeVPNApplication.getInstance().getBaseContext()
                    .getPackageName();
            try {
                ApplicationInfo info = PackageInfoCache.getInstance()
                        .getPackageInfo2(packageName).applicationInfo;
                // From KITKAT up only bit 0x2000000 is tested, and the method returns right here.
                // Older SDKs fall through and test 0x8000000 instead. Example: flags 0x2000000
                // gives false on SDK 19, but true on SDK 18, where only the other bit is checked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if ((info.flags & 0x2000000) != 0) {
                        result = false;
                    }

                    return result;
                }

                if ((info.flags & 0x8000000) != 0) {
                    result = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package manager cannot find this app's own package, the answer is false.
                result = false;
            }
        } else {
            // Every device that is not MIUI V5 gets false without any package lookup.
            result = false;
        }

        return result;
    }

    // The result starts true, so if the cache lookup or the uid read throws, the method returns
    // true. Once the uid is read, the result is whatever checkAlertWindowOp returns, and that is
    // false on its own reflection failure.
    public static boolean canDrawOverlays() {
        Context context = FreeVPNApplication.getInstance().getBaseContext();
        String pkgName = context.getPackageName();
        boolean result = true;

        try {
            PackageInfo pkgInfo = PackageInfoCache.getInstance().getPackageInfo2(pkgName);
            int uid = pkgInfo.applicationInfo.uid;

            result = checkAlertWindowOp(context, uid, pkgName);
        } catch (Throwable ignore) {
            // return true directly
        }

        return result;
    }

    // Same body as canDrawOverlays, so both return the same answer for the same device state.
    public static boolean canDrawOverlaysCheck() {
        Context context = FreeVPNApplication.getInstance().getBaseContext();
        String pkgName = context.getPackageName();
        boolean result = true;

        try {
            PackageInfo pkgInfo = PackageInfoCache.getInstance().getPackageInfo2(pkgName);
            int uid = pkgInfo.applicationInfo.uid;

            result = checkAlertWindowOp(context, uid, pkgName);
        } catch (Throwable ignore) {
            // return true directly
        }

        return result;
    }

    // Also identical to canDrawOverlays, down to the true fallback when the package lookup fails.
    public static boolean canDrawOverlaysWithAppOps() {
        Context context = FreeVPNApplication.getInstance().getBaseContext();

        String pkgName = context.getPackageName();
        boolean result = true;

        try {
            PackageInfo pkgInfo = PackageInfoCache.getInstance().getPackageInfo2(pkgName);
            int uid = pkgInfo.applicationInfo.uid;

            result = checkAlertWindowOp(context, uid, pkgName);
        } catch (Throwable ignored) {
            // return true directly
        }

        return result;
    }

    /**
     * Checks app op 24 for this App through reflection on AppOpsManager.
     *
     * @param context the context
     * @param uid     the uid of this App
     * @param pkgName the package name of this App
     * @return Whether the op mode differs from MODE_ALLOWED; false if the check fails.
     */
    private static boolean checkAlertWindowOp(final Context context, final int uid,
                                              final String pkgName) {
        try {
            // Context.APP_OPS_SERVICE is read by reflection. Because the field is static, the
            // Class object passed to get is ignored as a receiver.
            Class<?> contextClass = Class.forName("android.content.Context");
            Field field = contextClass.getDeclaredField("APP_OPS_SERVICE");
            field.setAccessible(true);
            Object value = field.get(contextClass);
            // If the field is not a String, nothing is checked and control reaches the final
            // return false.
            if (value instanceof String) {
                String strServiceName = (String) value;
                Object manager = contextClass.getMethod("getSystemService", String.class).invoke(
                        context, strServiceName);
                Class<?> managerClass = Class.forName("android.app.AppOpsManager");
                Field modeField = managerClass.getDeclaredField("MODE_ALLOWED");
                int mode;
                modeField.setAccessible(true);
                // MODE_ALLOWED is also read reflectively, so the comparison uses the platform's
                // own constant.
                mode = modeField.getInt(managerClass);
                Method method = managerClass.getMethod("checkOp", int.class, int.class,
                        String.class);
                // The arguments are boxed for invoke, and the boxed Integer result is unboxed
                // below. Example: if checkOp returns the MODE_ALLOWED value the method returns
                // false; any other mode returns true.
                Integer result = (Integer) method.invoke(manager, Integer.valueOf(24),
                        Integer.valueOf(uid), pkgName);
                return result.intValue() != mode;
            }
        } catch (Exception e) {
            // Any missing class, field or method, or a failed invoke, ends here as false.
            return false;
        }
        return false;
    }

    // Non-MIUI devices get false. V5 is tested first and uses the flag check, which is not wrapped
    // in a try here as it is in isSystemApp. V6 to V8 use the overlay check, and any other MIUI
    // version gets false.
    public static boolean hasElevatedAccess() {
        boolean result = false;
        if (MiuiUtils.isMiui()) {
            if (MiuiUtils.isMiuiV5()) {
                result = checkSystemFlags();
            } else if (MiuiUtils.isMiuiV6() || MiuiUtils.isMiuiV7() || MiuiUtils.isMiuiV8()) {
                result = canDrawOverlays();
            }
        }

        return result;
    }
}
