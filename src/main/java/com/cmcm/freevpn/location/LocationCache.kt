/*
 * Saves the last good location as its string form in app preferences under one key and reads it
 * back, returning an empty string when nothing was saved.
 */
package com.cmcm.freevpn.location

import com.cmcm.freevpn.pref.FreeVPNPref

class LocationCache {
    companion object Companion {
        private const val PREF_KEY = "location_disk_cache"

        fun readCachedLocation(): String {
            return FreeVPNPref.getIns().getString(PREF_KEY, "")
        }

        fun writeCachedLocation(location: LocationInfo) {
            FreeVPNPref.getIns().putString(PREF_KEY, location.toString())
        }
    }
}
