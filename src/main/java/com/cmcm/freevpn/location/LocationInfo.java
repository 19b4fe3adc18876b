/*
 * Holds one client location (country code, mobile country code, IP, coordinates and a timestamp),
 * filled by Gson from the JSON keys on the fields or built by hand. toString and parse round-trip
 * it through a six-part colon-joined string, and fromLocation builds one from an Android Location.
 */
package com.cmcm.freevpn.location;

import android.location.Location;
import android.text.TextUtils;

/**
 * This model represent client location
 */

public final class LocationInfo {

    /**
     * Country code.
     */
    @com.google.gson.annotations.SerializedName("country-code")
    String countryCode;

    /**
     * Mobile country code.
     */
    @com.google.gson.annotations.SerializedName("mcc")
    String mcc;

    /**
     * Ip of client.
     */
    @com.google.gson.annotations.SerializedName("ip")
    String ip;

    /**
     * latitude of client's position.
     */
    @com.google.gson.annotations.SerializedName("lat")
    double latitude;

    /**
     * longitude of client's position.
     */
    @com.google.gson.annotations.SerializedName("lng")
    double longitude;

    /**
     * Timestamp.
     */
    long timestamp;

    @Override
    public final String toString() {
        // Fields are written in the exact order parse reads them, and a null string field comes
        // out as the text "null". A value holding a colon, such as an IPv6 address, yields more
        // than six parts, so parse rejects it.
        return countryCode + ":" + mcc + ":" + ip + ":" + latitude + ":" + longitude + ":" + timestamp;
    }

    public static LocationInfo parse(final String s) {
        if (!TextUtils.isEmpty(s)) {
            final String[] array = s.split(":");
            if (array.length == 6) {
                final LocationInfo locationInfo = new LocationInfo();
                locationInfo.countryCode = array[0];
                locationInfo.mcc = array[1];
                locationInfo.ip = array[2];
                try {
                    locationInfo.latitude = Double.valueOf(array[3]);
                    locationInfo.longitude = Double.valueOf(array[4]);
                    locationInfo.timestamp = Long.valueOf(array[5]);
                    return locationInfo;
                } catch (NumberFormatException ex) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Only the coordinates are copied, so country code, mcc and ip stay null and timestamp stays
     * 0.
     */
    public static LocationInfo fromLocation(Location location) {
        LocationInfo info = new LocationInfo();
        info.latitude = location.getLatitude();
        info.longitude = location.getLongitude();
        return info;
    }
}
