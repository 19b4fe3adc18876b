package com.cmcm.freevpn.pref;

/** AppPrefs is PrefHelper under the name some callers use. */
public final class AppPrefs {
    public static PrefHelper getInstance() {
        return PrefHelper.getInstance();
    }
}
