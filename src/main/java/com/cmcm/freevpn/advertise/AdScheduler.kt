/*
 * Picks and runs a chain of ad providers for one placement. Construction builds the provider list
 * from a cloud order string, or from the placement's default order, keeping only types whose
 * fullScreen flag matches the placement and that the registry can supply. requestAd prefers a
 * provider that already holds a cached ad; otherwise it takes providers off the front of the list
 * one at a time. providerCallback links the steps: a first failure moves on to the next provider
 * as a retry, a later failure goes to the listeners, and a ready ad goes to whichever listener is
 * set, which is then cleared.
 */
package com.cmcm.freevpn.advertise

import android.content.Context
import android.text.TextUtils
import com.cmcm.freevpn.advertise.callback.AdItem
import com.cmcm.freevpn.advertise.callback.AdPlacement
import com.cmcm.freevpn.advertise.callback.AdResultListener
import com.cmcm.freevpn.advertise.callback.AdStatusListener
import com.cmcm.freevpn.advertise.callback.AdType
import com.cmcm.freevpn.advertise.provider.AdProvider
import com.cmcm.freevpn.advertise.provider.AdProviderRegistry
import com.cmcm.freevpn.pref.PrefHelper
import com.cmcm.freevpn.util.DebugLog
import com.cmcm.freevpn.util.autoconnect.AutoConnectController
import com.taltezo.essential.cloud.CloudConfigReader

class AdScheduler {

    /**
     * Receives the ad itself; it is set to null after one delivery, so an ad is reported only
     * once.
     */
    private var listener: AdResultListener? = null
    private var fallbackListener: AdStatusListener? = null

    @JvmField
    var context: Context? = null

    /**
     * loadNextProvider removes each provider it tries, so the list shrinks as the chain advances.
     */
    private val providers = ArrayList<AdProvider>()

    var scene = AdPlacement.TIME_WALL
        private set

    /**
     * Stays -1 until a provider fails; after that it holds the latest failure code, which the
     * error callbacks report.
     */
    var errorCode = -1

    /**
     * True while no failure is pending: the first onFailed clears it and starts a retry, a second
     * one reports the error, and onAdReady sets it back.
     */
    private var ready = true
    /**
     * Remembers requestAd's forceNot, so a retry after a failure loads the same way.
     */
    private var preferredFirst = false

    private val providerCallback = object : AdProvider.ProviderListener {
        override fun onAdReady(providerType: Byte, wrapper: AdItem?) {
            if (wrapper != null) {
                listener?.onAdReady(providerType, wrapper)
                listener = null
            } else {
                fallbackListener?.onStatus(providerType)
                fallbackListener = null
            }
            ready = true
            // TASK and AUTOCONNECT placements request again from the first remaining provider
            // after each delivery or status callback.
            if (scene == AdPlacement.TASK || scene == AdPlacement.AUTOCONNECT) {
                showFirstProvider()
            }
        }

        override fun onFailed(providerType: Byte, errorCode: Int) {
            this@AdScheduler.errorCode = errorCode
            // Example: provider A fails, ready goes false and B is loaded with the second
            // listener; if B also fails, the listeners get B's code.
            if (ready) {
                ready = false
                loadNextProvider(preferredFirst, true)
            } else {
                listener?.onError(providerType, errorCode, "")
                fallbackListener?.onFailure(providerType, errorCode, "")
            }
        }

    }

    /**
     * With no placement the provider list stays empty, so every request reports "provider not
     * ready."
     */
    constructor()

    constructor(placement: AdPlacement, listener: AdResultListener) {
        scene = placement
        this.listener = listener
        // 构建广告列表
        buildProviderOrder(placement)
    }

    constructor(placement: AdPlacement, listener: AdStatusListener?) {
        scene = placement
        fallbackListener = listener
        // 构建广告列表
        buildProviderOrder(placement)
    }

    constructor(placement: AdPlacement, listener: AdResultListener, extra: Byte) {
        scene = placement
        this.listener = listener
        buildProviderOrder(placement)
    }

    /**
     * A request needs the policy_gdpr_enable preference set and at least one provider left; an
     * empty list fails here before any provider is touched.
     */
    private fun canRequestAds(): Boolean {
        return PrefHelper.getInstance().getBoolean("policy_gdpr_enable", false) && providers != null && providers.size > 0
    }

    @Synchronized
    fun showFirstProvider() {
        if (!canRequestAds()) return
        val provider = providers[0]
        provider.init()
        provider.requestAd(scene)
    }

    @Synchronized
    fun requestAd(forceNot: Boolean) {
        if (!canRequestAds()) {
            listener?.onError(0, errorCode, "provider not ready.")
            fallbackListener?.onFailure(0, errorCode, "provider not ready.")
        } else {
            var hasCache = false
            // Only the first provider with a cached ad is used, and it stays in the list.
            providers
                    .firstOrNull { it.hasCachedAd() }
                    ?.let { provider ->
                        hasCache = true
                        provider.init()
                        provider.setFirstListener(providerCallback)
                        if (forceNot) {
                            provider.forceLoad(scene)
                        } else {
                            provider.load(scene)
                        }
                    }
            if (!hasCache) {
                preferredFirst = forceNot
                loadNextProvider(forceNot, false)
            }
        }

    }

    private fun loadNextProvider(forceNot: Boolean, retry: Boolean) {
        if (!canRequestAds()) {
            listener?.onError(0, errorCode, "provider not ready.")
            fallbackListener?.onFailure(0, errorCode, "provider not ready.")
        } else {
            val provider = providers.removeFirstOrNull()
            if (provider == null) {
                listener?.onError(-1, errorCode, "no available provider.")
                fallbackListener?.onFailure(-1, errorCode, "no available provider.")
            } else {
                provider.init()
                // A retry registers the callback as the provider's second listener, and a first
                // attempt as its first.
                if (retry) {
                    provider.setSecondListener(providerCallback)
                } else {
                    provider.setFirstListener(providerCallback)
                }
                if (forceNot) {
                    provider.forceLoad(scene)
                } else {
                    provider.load(scene)
                }
            }
        }

    }

    @Synchronized
    private fun buildProviderOrder(placement: AdPlacement) {
        val strOrder = CloudConfigReader.getString("ad_config", "${scene.name.lowercase()}_order", "")
        val adOrder = if (TextUtils.isEmpty(strOrder)) {
            scene.defaultOrder
        } else {
            // The cloud value is a list of comma-separated type codes, so "1,2," gives [1, 2], and
            // a non-numeric entry is skipped.
            val typeCodes: Array<String> = strOrder.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Unknown codes, NONE and types whose fullScreen differs from the placement are
            // dropped; if nothing is left, the default order is used.
            typeCodes.mapNotNull { it.trim().toIntOrNull()?.let { code -> AdType.fromCode(code) } }
                    .filter { it != AdType.NONE && it.fullScreen == scene.fullScreen }
                    .takeIf { it.isNotEmpty() }
                    ?: scene.defaultOrder
        }
        DebugLog.flush()
        adOrder.forEach { type ->
            DebugLog.flush()
            // Types the registry cannot supply for this placement are skipped, so the list can be
            // shorter than the order.
            AdProviderRegistry.getProvider(type, scene)?.let {
                providers.add(it)
            }
        }
    }

    companion object {

        private var sharedScheduler: VpnAdRequestScheduler? = null

        @JvmStatic
        fun refreshAutoConnect() {
            if (sharedScheduler != null) {
                AutoConnectController.isEnabled()
            }
        }

        @JvmStatic
        fun preloadAll() {
            // Walks every placement and ad type and asks each registered provider to drop its
            // expired ads.
            AdPlacement.values().forEach { placement ->
                AdType.values().forEach { type ->
                    AdProviderRegistry.getProvider(type, placement)?.removeExpired()
                }
            }
        }
    }

}
