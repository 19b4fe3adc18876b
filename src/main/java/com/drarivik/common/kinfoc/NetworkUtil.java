/*
 * Gates report sending. Availability is delegated to CloudConfigState, normal records also need an
 * active network that is not metered, and getVersion reports the app's version code as a string.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.drarivik.cloudconfig.state.CloudConfigState;

/**
 * Network and version checks of the report transport.
 */
final class NetworkUtil {

    static boolean isNetworkAvailable(Context context) {
        return CloudConfigState.isNetworkAvailable(context);
    }

    /**
     * Normal (not forced) records go out at once only on a network that is not metered, such as
     * Wi-Fi; on a metered one they are cached until a later trigger.
     */
    static boolean canSendNormalRecords(Context context) {
        if (!isNetworkAvailable(context)) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service, or any exception, counts as "cannot send", so normal
            // records stay cached rather than go out.
            return cm != null && !cm.isActiveNetworkMetered();
        } catch (Exception e) {
            return false;
        }
    }

    /** The version code of the package the given context class belongs to, "0" if unknown. */
    static String getVersion(Context context, Class<?> cls) {
        try {
            // Looks up the context's own package; version code 42 gives "42", and a failed lookup
            // gives "0".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "0";
        }
    }
}
