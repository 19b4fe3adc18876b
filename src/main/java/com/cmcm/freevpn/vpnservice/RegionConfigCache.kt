/*
 * A process-wide, thread-safe map from region id to prefetched VPNConfig, filled when
 * PreloadConsumer is subscribed to a config request. legacyUserState records the state under which
 * the cache was filled, and clearCache empties the map.
 */
package com.cmcm.freevpn.vpnservice

import com.cmcm.freevpn.cloud.model.VPNConfig
import io.reactivex.functions.Consumer
import java.util.concurrent.ConcurrentHashMap

/**
 * Region configs fetched ahead of a connect, keyed by region id. OpenVpnApi drops them all when the
 * legacy-user state it last saw changes.
 */
object RegionConfigCache {
    @Volatile
    var legacyUserState: Boolean = false

    val configCache = ConcurrentHashMap<String, VPNConfig>()

    fun clearCache() {
        configCache.clear()
    }

    object PreloadConsumer : Consumer<VPNConfig> {
        override fun accept(config: VPNConfig) {
            // A config with a null region is dropped, and a later config for the same region
            // replaces the earlier one.
            config.region?.let { configCache[it] = config }
        }
    }

    /** A failed preload leaves the cache as it is; the connect fetches the config itself. */
    object PreloadErrorConsumer : Consumer<Throwable> {
        /**
         * Supplying an error consumer, even an empty one, keeps RxJava from routing the error to
         * its global handler.
         */
        override fun accept(throwable: Throwable) {
        }
    }
}
