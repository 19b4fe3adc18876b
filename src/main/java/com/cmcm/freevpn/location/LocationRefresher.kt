/*
 * Picks a location source when constructed, then on refresh asks that source for a fix, drops a
 * zero-zero fix as invalid and writes any valid fix to LocationCache. The source is chosen once
 * per instance, so a refresher keeps using the source picked when it was built. The companion
 * methods take the refresher as a parameter and reach its private source and cache.
 */
package com.cmcm.freevpn.location

import android.location.Location
import com.cmcm.freevpn.util.DebugLog

class LocationRefresher {
    interface Callback
    private val locationSource: LocationSource
    private val cache: LocationCache
    companion object Companion {
        fun getCache(refresher: LocationRefresher) = refresher.cache

        fun toAndroidLocation(locationInfo: LocationInfo?): Location? {
            return convertToLocation(locationInfo)
        }

        /**
         * A point at exactly 0.0 latitude and 0.0 longitude counts as no fix, so (0.0, 0.0)
         * returns null while (0.0, 12.5) is kept, and null stays null.
         */
        private fun validOrNull(locationInfo: LocationInfo?): LocationInfo? {
            if (locationInfo != null && locationInfo.latitude == 0.0
                    && locationInfo.longitude == 0.0) {
                return null
            }
            return locationInfo
        }

        private fun convertToLocation(locationInfo: LocationInfo?): Location? {
            return if (locationInfo != null) {
                // The Location has an empty provider name and carries only latitude and longitude.
                val op = Location("")
                op.latitude = locationInfo.latitude
                op.longitude = locationInfo.longitude

                op
            } else {
                null
            }
        }

        fun refreshLocation(refresher: LocationRefresher) {
            val callback: Callback? = null
            refresher.locationSource.requestLocation { location ->
                val safeLocation = validOrNull(location)
                if(safeLocation != null) {
                    StringBuilder("cache location: ").append(safeLocation.toString())
                    DebugLog.flush()
                    refresher.cache
                    LocationCache.writeCachedLocation(safeLocation)
                }
                if (callback != null) {
                    toAndroidLocation(safeLocation)
                }
            }
        }
    }

    init {
        //check permission and choose source
        val configuration = LocationConfig.Default
        val systemSource = SystemLocationSource()
        // The system source is used only when coarse or fine permission is granted and a last
        // known network location already exists; otherwise LocationLoader is used.
        locationSource =
                if ((systemSource.supportCoarseLocation || systemSource.supportFineLocation)
                        && (systemSource.location != null)) {
                    systemSource
                } else {
                    LocationLoader()
                }
        cache = LocationCache()
    }
}
