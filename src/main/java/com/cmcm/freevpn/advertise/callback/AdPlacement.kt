/*
 * Each ad scene carries one flag, fullScreen, from which its provider preference and default ad
 * type order follow, plus a cloud on/off switch of its own.
 */
package com.cmcm.freevpn.advertise.callback

import com.taltezo.essential.cloud.CloudConfigReader

/**
 * The scenes that request ads. Interstitial (full-screen) scenes are served by the interstitial
 * provider, the others by native ads; AdUnitIds keeps a unit id pair for each.
 */
enum class AdPlacement(val fullScreen: Boolean) {
    /**
     * The first four scenes use native ads; SPLASH, for example, defaults to
     * AdTypeLists.nativeAdTypes.
     */
    TIME_WALL(false),
    DISCONNECT(false),
    AUTOCONNECT(false),
    SPLASH(false),
    /**
     * From here on, scenes are full-screen. CONNECT, for example, defaults to
     * AdTypeLists.admobInterstitialAdTypes and reads the switch key connect_enable; lowercase()
     * ignores the device locale.
     */
    INTER_CONNECT(true),
    DAILY_CHECKIN(true),
    CONNECT(true),
    TASK(true);

    /** AdMob types of a full-screen scene go to the interstitial provider (AdProviderRegistry). */
    val preferFacebook: Boolean
        get() = fullScreen

    /** Used when cloud config gives no ad_config/<scene>_order. */
    val defaultOrder: List<AdType>
        get() = if (fullScreen) AdTypeLists.admobInterstitialAdTypes else AdTypeLists.nativeAdTypes

    /** Cloud switch ad_config/<scene>_enable, on unless set to false. */
    fun isDisabled(): Boolean = !CloudConfigReader.getBoolean("ad_config", "${name.lowercase()}_enable", true)
}
