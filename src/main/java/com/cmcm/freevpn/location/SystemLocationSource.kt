/*
 * Supplies the device's last known network-provider location after checking location permissions
 * against the application context. The permission results, the LocationManager and the location
 * are all lazy, so each is computed on first access and then stays fixed for the instance.
 */
package com.cmcm.freevpn.location

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.util.DebugLog

class SystemLocationSource : LocationSource {
    
    private val coarsePermission = "android.permission.ACCESS_COARSE_LOCATION"
    private val finePermission = "android.permission.ACCESS_FINE_LOCATION"

    val supportCoarseLocation: Boolean by lazy {
        hasPermission(coarsePermission)
    }
    val supportFineLocation: Boolean by lazy {
        hasPermission(finePermission)
    }

    private val locationManager: LocationManager by lazy {
        // Throws if the application instance is not yet available.
        val context = FreeVPNApplication.getInstance()!!
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * Read once per instance, so later requestLocation calls on the same object deliver the same
     * fix.
     */
    val location: Location? by lazy {
        locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
    }

    companion object {
        fun hasPermission(permission: String): Boolean {
            return FreeVPNApplication.getInstance()!!.checkCallingOrSelfPermission(permission) ==
                    PackageManager.PERMISSION_GRANTED
        }
    }

    @SuppressLint("MissingPermission")
    override fun requestLocation(callback: (LocationInfo?) -> Unit) {
        StringBuilder("location: ").append(location?.toString())
        DebugLog.flush()
        // The callback runs synchronously on the caller's thread, before requestLocation returns.
        callback(LocationInfo.fromLocation(location))
    }
}
