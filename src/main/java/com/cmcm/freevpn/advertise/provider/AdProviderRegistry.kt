/*
 * Creates ad providers on demand and caches one for each pair of ad type and placement, keyed by
 * AdProviderMeta in a concurrent map. Later calls with the same pair return the cached instance.
 */
package com.cmcm.freevpn.advertise.provider

import com.cmcm.freevpn.advertise.callback.AdPlacement
import com.cmcm.freevpn.advertise.callback.AdProviderMeta
import com.cmcm.freevpn.advertise.callback.AdSdk
import com.cmcm.freevpn.advertise.callback.AdType
import com.cmcm.freevpn.util.DebugLog
import java.util.concurrent.ConcurrentHashMap

object AdProviderRegistry {

    private val providerCache = ConcurrentHashMap<AdProviderMeta, AdProvider>()

    fun getProvider(adType: AdType, srcType: AdPlacement): AdProvider? {
        val adProviderMeta = AdProviderMeta(adType, srcType)
        return if (providerCache[adProviderMeta] != null) {
            StringBuilder("Get cache provider for ").append(adProviderMeta)
            DebugLog.flush()
            providerCache[adProviderMeta]
        } else {
            StringBuilder("Create new provider for ").append(adProviderMeta)
            DebugLog.flush()
            // Only the AdMob SDK gets a provider. A placement that prefers Facebook gets a
            // FacebookProvider even for an AdMob type. The Facebook and NONE SDKs give null.
            val provider = when (adType.sdk) {
                AdSdk.Facebook -> null
                AdSdk.AdMob -> {
                    if (srcType.preferFacebook) {
                        FacebookProvider(adProviderMeta)
                    } else {
                        AdMobProvider(adProviderMeta)
                    }
                }
                AdSdk.NONE -> null
            }
            // A null result is not stored, because ConcurrentHashMap rejects null values. Every
            // call for those types runs creation again and returns null.
            if (provider != null) {
                providerCache[adProviderMeta] = provider
            }
            provider
        }
    }
}
