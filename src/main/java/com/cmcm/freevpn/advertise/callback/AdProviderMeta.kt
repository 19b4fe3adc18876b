/*
 * Pairs an ad type with the placement it serves and compares by both fields, so two metas with the
 * same pair are equal and hash alike, fit for map keys or set members.
 */
package com.cmcm.freevpn.advertise.callback

class AdProviderMeta(@JvmField val adType: AdType, @JvmField val adScene: AdPlacement) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdProviderMeta) return false

        if (adType != other.adType) return false
        if (adScene != other.adScene) return false

        return true
    }

    override fun hashCode(): Int {
        var result = adType.hashCode()
        result = 31 * result + adScene.hashCode()
        return result
    }

    override fun toString(): String {
        return "ADProviderMeta(adType=$adType, adScene=$adScene)"
    }

}
