/*
 * Loads and tracks one rewarded video ad for the lifecycle owner it is built with, and publishes
 * it through the shared LiveData in RewardAdHelper. The constructor registers as a lifecycle
 * observer, clears any stale ad from the LiveData and sets itself as the ad's listener. Loads
 * start on resume when the preference asks for it, and again as soon as a video starts playing. A
 * loaded ad is posted to the LiveData. A failure posts null and retries with the next unit id
 * until every unit has been tried. A completed reward posts the watch time as a Measurement on
 * EventBus.
 */
package com.cmcm.freevpn.advertise.provider

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.advertise.callback.AdType
import com.cmcm.freevpn.advertise.scene.AdMobUnitIds
import com.cmcm.freevpn.data.Measurement
import com.cmcm.freevpn.pref.FreeVPNPref
import com.cmcm.freevpn.report2.AdEvent
import com.cmcm.freevpn.util.DebugLog
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import de.greenrobot.event.EventBus

class AdMobRewardAdProvider(private val lifecycle: Lifecycle) : LifecycleObserver,
        RewardedVideoAdListener {

    /**
     * Index into getAdUnitIds() for the next request. It returns to 0 after a load succeeds or
     * after the last unit fails.
     */
    private var failCount = 0
    /**
     * Set only once an ad has loaded, so loadAd refuses new requests while a ready ad is waiting.
     * It is cleared on failure, on video start and on destroy.
     */
    private var isLoading = false
    /**
     * Starts at construction time, so a callback that comes before any loadAd reports time
     * measured from construction.
     */
    private var lastLoadTime = System.currentTimeMillis()

    var rewardedAd: RewardedVideoAd? = null

    companion object {

        // Units are tried in this order; a failed load moves on to the next one
        private fun getAdUnitIds(): Array<String> {
            return arrayOf(AdMobUnitIds.rewardHighId, AdMobUnitIds.rewardId)
        }

        private fun reportAdEvent(isSuccess: Boolean, time: Int) {
            if (isSuccess) {
                AdEvent(3, 3, AdType.ADMOB_REWARD.code.toByte(),
                        0, "", time).send()
            } else {
                AdEvent(3, 2, AdType.ADMOB_REWARD.code.toByte(),
                        0, "", time).send()
            }
        }
    }

    init {
        DebugLog.flush()
        lifecycle.addObserver(this)

        // Clears an ad left by an earlier provider, so isRewardAdReady reports false until this
        // instance loads one.
        RewardAdHelper.getRewardAdLiveData().value = null

        rewardedAd = MobileAds.getRewardedVideoAdInstance(FreeVPNApplication.getInstance())
        rewardedAd?.rewardedVideoAdListener = this
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        isLoading = false
        // After this, the safe call in loadAd does nothing, even if a callback later calls it.
        rewardedAd = null
        RewardAdHelper.getRewardAdLiveData().value = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {

        DebugLog.flush()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (FreeVPNPref.getIns().shouldShowRewardAdRedPoint()) {
            loadAd()
        }
        DebugLog.flush()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {

        DebugLog.flush()
    }

    override fun onRewardedVideoAdClosed() {
        AdEvent(3, 1, AdType.ADMOB_REWARD.code.toByte(), "")
                .send()

        // Stops observers from offering the ad that was just shown.
        RewardAdHelper.getRewardAdLiveData().postValue(null)
    }

    override fun onRewardedVideoAdLeftApplication() {
    }

    private var watchStartTime: Long = 0

    override fun onRewardedVideoAdOpened() {
        watchStartTime = System.currentTimeMillis()
    }

    override fun onRewardedVideoStarted() {
        // Clearing the flag lets loadAd run, so the next ad is fetched while the current one
        // plays.
        isLoading = false
        DebugLog.flush()
        loadAd()
    }

    override fun onRewardedVideoAdLoaded() {
        failCount = 0
        reportAdEvent(true, getElapsedMillisSinceLoad())
        // This blocks further loads until the ad starts, a load fails or the owner is destroyed.
        isLoading = true

        RewardAdHelper.getRewardAdLiveData().postValue(rewardedAd)
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        reportAdEvent(false, getElapsedMillisSinceLoad())
        isLoading = false

        RewardAdHelper.getRewardAdLiveData().postValue(null)

        // With two units, the first failure moves to rewardId (1 < 2) and retries. A second
        // failure makes the count 2, which resets it to 0 and stops retrying, so the next load
        // starts again at rewardHighId. If loadAd skips because the owner is below STARTED, the
        // count stays 1 and the next load uses rewardId.
        failCount++
        if (failCount < getAdUnitIds().size) {
            loadAd()
        } else {
            failCount = 0
        }
    }

    // Posts the watch duration in seconds
    override fun onRewarded(rewardItem: RewardItem) {
        val watchEndTime = System.currentTimeMillis()
        // watchStartTime comes from onRewardedVideoAdOpened. For example, 45,500 ms between open
        // and reward gives 45.5.
        val duration = (watchEndTime - watchStartTime) / 1000.0

        EventBus.getDefault().post(Measurement(duration))
    }

    override fun onRewardedVideoCompleted() {
    }

    fun loadAd() {
        // Requests go out only while the owner is at least STARTED and no loaded ad is pending.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && !isLoading) {
            lastLoadTime = System.currentTimeMillis()
            AdEvent(3, 4, AdType.ADMOB_REWARD.code.toByte(), "")
                    .send()
            // failCount picks the unit, so retries after a failure walk through the ids in order.
            rewardedAd?.loadAd(getAdUnitIds()[failCount], AdMobUnitIds.buildDefaultAdRequest())
        }
    }

    // Milliseconds since the last load request, capped at Int.MAX_VALUE
    private fun getElapsedMillisSinceLoad(): Int {
        if (System.currentTimeMillis() - lastLoadTime > Int.MAX_VALUE) {
            return Int.MAX_VALUE
        }
        return (System.currentTimeMillis() - lastLoadTime).toInt()
    }
}
