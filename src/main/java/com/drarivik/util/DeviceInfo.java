/*
 * Derives a language-country tag from the context's resource configuration and the mobile country
 * code from the SIM operator string. Both return null instead of throwing when the context or the
 * data is missing.
 */
package com.drarivik.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

public final class DeviceInfo {
    public static String getLocale(Context context) {
        String locale = null;
        Resources resources = context != null ? context.getResources() : null;
        Configuration config = resources != null ? resources.getConfiguration() : null;
        if (config != null && config.locale != null) {
            // English in the US gives "en-US"; a locale with no country gives "en-".
            locale = config.locale.getLanguage() + "-" + config.locale.getCountry();
        }
        return locale;
    }

    public static String getMcc(Context context) {
        String mcc = null;
        if (context != null) {
            try {
                String networkOperator = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getSimOperator();
                // The SIM operator string is the MCC followed by the MNC, so "310260" yields
                // "310"; shorter strings leave null.
                if (networkOperator != null && networkOperator.length() >= 3) {
                    mcc = networkOperator.substring(0, 3);
                }
            } catch (Exception ignored) {
            } catch (Throwable ignored) {
            }
        }
        return mcc;
    }
}
