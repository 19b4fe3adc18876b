/*
 * Holds fixed groupings of ad types, filled once when the object is first used; each list puts
 * high-priority types before low ones, and AdMob before Facebook at the same priority.
 */
package com.cmcm.freevpn.advertise.callback

object AdTypeLists {
    val admobInterstitialAdTypes = ArrayList<AdType>()
    private val highInterstitialAdTypes = ArrayList<AdType>()
    val interstitialAdTypes = ArrayList<AdType>()
    val nativeAdTypes = ArrayList<AdType>()

    init {
        admobInterstitialAdTypes.add(AdType.ADMOB_INTERSTITIAL_H)
        admobInterstitialAdTypes.add(AdType.ADMOB_INTERSTITIAL_L)
        highInterstitialAdTypes.add(AdType.ADMOB_INTERSTITIAL_H)
        highInterstitialAdTypes.add(AdType.FB_INTERSTITIAL_H)
        // ADMOB_REWARD is full-screen but appears in none of these lists.
        interstitialAdTypes.add(AdType.ADMOB_INTERSTITIAL_H)
        interstitialAdTypes.add(AdType.FB_INTERSTITIAL_H)
        interstitialAdTypes.add(AdType.ADMOB_INTERSTITIAL_L)
        interstitialAdTypes.add(AdType.FB_INTERSTITIAL)
        nativeAdTypes.add(AdType.ADMOB_NATIVE_H)
        nativeAdTypes.add(AdType.FB_NATIVE_H)
        nativeAdTypes.add(AdType.ADMOB_NATIVE)
        nativeAdTypes.add(AdType.FB_NATIVE)
    }
}
