/*
 * Reports whether the app may draw overlays, using the platform check on Android M and later and a
 * reflective lookup on older releases. Separately, it checks the overlay app-op through reflection
 * on AppOpsManager. isGranted exposes the first check as a PermissionChecker, so the poller can
 * probe it by class. The reflective paths return false when a lookup or call throws, and a null
 * application instance also gives false.
 */
package com.cmcm.freevpn.permission;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cmcm.freevpn.FreeVPNApplication;

import java.lang.reflect.Method;

public final class OverlayPermission extends PermissionChecker {

    public static boolean canDrawOverlays() {
        final FreeVPNApplication gContext = FreeVPNApplication.getInstance();
        if (gContext != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(gContext);
            } else {
                try {
                    // On pre-M releases this loads the named class and invokes its static
                    // canDrawOverlays(Context). Any failure to find or call it is printed and
                    // falls through to false.
                    Method canDrawMethod = Class.forName("android.hack.provider.Settings")
                            .getDeclaredMethod("canDrawOverlays",  new Class[]{Context.class});
                    canDrawMethod.setAccessible(true);
                    return (Boolean) canDrawMethod.invoke (null, new Object[]{gContext});
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
        return false;
    }

    @Override
    public final boolean isGranted() {
        return OverlayPermission.canDrawOverlays();
    }

    public static boolean isOverlayOpAllowed() {
        final Context func_context = FreeVPNApplication.getInstance();
        final String pkgName = func_context.getPackageName();
        boolean result = false;
        try {
            // Gets the app's own uid from its package info. A failure here or inside checkAppOp
            // leaves result false.
            result = checkAppOp(func_context,
                    func_context.getPackageManager().getPackageInfo(pkgName, 0).applicationInfo.uid, pkgName);
        } catch (Throwable ignore) {
        }
        return result;
    }

    @SuppressLint("NewApi")
    private static boolean checkAppOp(Context context, int uid, String packageName)
    {
        // Below KitKat no check is made and the op counts as not allowed.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            return false;
        }

        AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            @SuppressWarnings("JavaReflectionMemberAccess")
            Method checkOpMethod = appOpsMgr.getClass().getMethod(
                    "checkOp", int.class, int.class, String.class);
            // AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
            Object ret = checkOpMethod.invoke(appOpsMgr, 24, uid, packageName);
            // Mode 0 is AppOpsManager.MODE_ALLOWED. Any other mode gives false, as does any
            // reflective failure or a non-Integer result.
            return ((Integer) ret).intValue() == 0;
        } catch (Exception ignore) {
            return false;
        }
    }

}
