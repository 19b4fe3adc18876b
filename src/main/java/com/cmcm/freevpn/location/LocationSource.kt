package com.cmcm.freevpn.location

/**
 * Source that delivers the current location as a [LocationInfo].
 */
interface LocationSource {
    /**
     * LocationRefresher never caches a null or exact 0,0 result passed to the callback.
     */
    fun requestLocation(callback: (LocationInfo?) -> Unit)
}
