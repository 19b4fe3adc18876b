/*
 * Declares the sixteen ad unit ids an ad network provider supplies, a high-priority and a
 * low-priority id for each of eight placements, plus a resolver that picks one of them for an
 * AdProviderMeta. Callers pass a concrete AdUnitIds, so that argument decides the network; the
 * resolver reads only the meta's placement and its high-priority flag, never the type's SDK.
 */
package com.cmcm.freevpn.advertise.callback

interface AdUnitIds {

    object AdUnitIdResolver {

        // Picks the high- or low-priority unit id of the meta's scene.
        fun resolveId(ids: AdUnitIds, meta: AdProviderMeta): String {
            // The when has no else, so it must name every AdPlacement; a new placement will not
            // compile until a branch is added. Example: FB_INTERSTITIAL_H with SPLASH gives
            // splashHighId, and ADMOB_NATIVE with TASK gives taskId.
            return when (meta.adScene) {
                AdPlacement.TIME_WALL -> {
                    if (meta.adType.highPriority) ids.timeWallHighId else ids.timeWallId
                }
                AdPlacement.DISCONNECT -> {
                    if (meta.adType.highPriority) ids.disconnectHighId else ids.disconnectId
                }
                AdPlacement.AUTOCONNECT -> {
                    if (meta.adType.highPriority) ids.autoConnectHighId else ids.autoConnectId
                }
                AdPlacement.SPLASH -> {
                    if (meta.adType.highPriority) ids.splashHighId else ids.splashId
                }
                AdPlacement.INTER_CONNECT -> {
                    if (meta.adType.highPriority) ids.interConnectHighId else ids.interConnectId
                }
                AdPlacement.DAILY_CHECKIN -> {
                    if (meta.adType.highPriority) ids.checkinHighId else ids.checkinId
                }
                AdPlacement.CONNECT -> {
                    if (meta.adType.highPriority) ids.connectHighId else ids.connectId
                }
                AdPlacement.TASK -> {
                    if (meta.adType.highPriority) ids.taskHighId else ids.taskId
                }
            }
        }
    }

    val autoConnectHighId: String

    val autoConnectId: String

    val checkinHighId: String

    val checkinId: String

    val connectHighId: String

    val connectId: String

    val disconnectHighId: String

    val disconnectId: String

    val interConnectHighId: String

    val interConnectId: String

    val taskHighId: String

    val taskId: String

    val timeWallHighId: String

    val timeWallId: String

    val splashId: String

    val splashHighId: String

}
