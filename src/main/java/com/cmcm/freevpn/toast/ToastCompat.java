/*
 * Both makeText overloads pass their context through appContext before calling Toast.makeText, and
 * the protected constructor lets AppToast extend the class.
 */
package com.cmcm.freevpn.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the app's toasts. A missing context gives the application's.
 */
public class ToastCompat {
    protected ToastCompat() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(appContext(context), text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(appContext(context), resId, duration);
    }

    private static Context appContext(Context context) {
        // A non-null context is used as given, not swapped for the application's.
        return context != null ? context : com.cmcm.freevpn.FreeVPNApplication.getInstance();
    }
}
