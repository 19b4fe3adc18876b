/*
 * Lists the ad networks an AdType can belong to, with NONE for none.
 */
package com.cmcm.freevpn.advertise.callback

enum class AdSdk {
    AdMob,
    Facebook,
    NONE
}
