package com.cmcm.freevpn.pref;

/** AppPreferences is PrefHelper under the name some callers use. */
public final class AppPreferences {
    public static PrefHelper getInstance() {
        return PrefHelper.getInstance();
    }
}
