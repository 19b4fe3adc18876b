/*
 * Cloud switch for interstitial filtering, read on each access; only 0 turns it off.
 */
package com.cmcm.freevpn.advertise

import com.taltezo.essential.cloud.CloudConfigReader

object AdFilter {

    /**
     * 插屏过滤开关
     *
     * 0 不过滤，默认 1
     * **/
    val isInterAdFilterOn: Boolean
        get() = CloudConfigReader.getInt("inter_ad", "filter_on", 1) != 0

}
