/*
 * Describes each ad format by its network, a numeric code, whether it shows full-screen, and
 * whether it is the high-priority variant, which defaults to false.
 */
package com.cmcm.freevpn.advertise.callback

enum class AdType(@JvmField val sdk: AdSdk, @JvmField val code: Int, @JvmField val fullScreen: Boolean, @JvmField val highPriority: Boolean = false) {
    FB_NATIVE(AdSdk.Facebook, 5, false),
    FB_NATIVE_H(AdSdk.Facebook, 4, false, true),
    FB_INTERSTITIAL(AdSdk.Facebook, 2, true),
    FB_INTERSTITIAL_H(AdSdk.Facebook, 9, true, true),
    ADMOB_NATIVE(AdSdk.AdMob, 6, false),
    ADMOB_NATIVE_H(AdSdk.AdMob, 7, false, true),
    ADMOB_INTERSTITIAL_L(AdSdk.AdMob, 1, true),
    ADMOB_INTERSTITIAL_H(AdSdk.AdMob, 3, true, true),
    ADMOB_REWARD(AdSdk.AdMob, 8, true),
    NONE(AdSdk.NONE, -1, false);

    companion object {

        /**
         * Scans the entries in order for a matching code; since the codes are distinct, 9 gives
         * FB_INTERSTITIAL_H, and an unknown code such as 42 gives NONE.
         */
        fun fromCode(code: Int): AdType {
            for (value in AdType.values()) {
                if (value.code == code) {
                    return value
                }
            }
            return NONE
        }
    }

}
