/*
 * Holds app-wide LiveData for the current rewarded ad and for a boost value, and works out the
 * boost for a rewarded ad from cloud config values and a credit setting.
 */
package com.cmcm.freevpn.advertise.provider

import android.arch.lifecycle.MutableLiveData
import com.cmcm.freevpn.data.LengthCategory
import com.cmcm.freevpn.pref.FreeVPNPref
import com.taltezo.essential.cloud.CloudConfigReader
import com.google.android.gms.ads.reward.RewardedVideoAd

object RewardAdHelper {

    private val rewardAdLiveData = MutableLiveData<RewardedVideoAd>()

    @JvmStatic
    fun getRewardAdLiveData(): MutableLiveData<RewardedVideoAd> {
        return rewardAdLiveData
    }

    private val boostLiveData = MutableLiveData<Int>()

    @JvmStatic
    fun getBoostLiveData(): MutableLiveData<Int> {
        return boostLiveData
    }

    @JvmStatic
    fun getBoostForDuration(duration: LengthCategory): Int {
        // For example, a SHORT duration with the config value 2, and a credit setting of 5, gives
        // 10.
        return getBoostConfig(duration) * FreeVPNPref.getIns().getCreditEachScore()
    }

    @JvmStatic
    fun getBoostConfig(duration: LengthCategory): Int {
        // Each length category reads its own key in the "cmvpn_ad" section. The else branch covers
        // LONG and any other category.
        return when (duration) {
            LengthCategory.SHORT -> CloudConfigReader.getInt(
                    "cmvpn_ad", "reward_ad_boost", 2)
            LengthCategory.MEDIUM -> CloudConfigReader.getInt(
                    "cmvpn_ad", "reward_ad_boost_medium", 3)
            else -> CloudConfigReader.getInt("cmvpn_ad", "reward_ad_boost_long", 4)
        }
    }

    @JvmStatic
    fun isRewardAdReady(): Boolean {
        // False when no ad has been posted (the value is null) or when the posted ad reports that
        // it is not loaded.
        return rewardAdLiveData.value?.isLoaded ?: false
    }
}
