/*
 * Supplies AdMob ad unit ids and builds AdMob ad requests. Each id property is delegated to a
 * ConfigProperty naming the ad_config section and a key, so every read of an id goes through that
 * delegate rather than a stored field. The sixteen AdUnitIds ids feed AdUnitIdResolver, while the
 * two reward ids sit outside that interface and are read directly. A request carries the cached
 * device location unless a cloud flag turns that off and the caller does not force it.
 */
package com.cmcm.freevpn.advertise.scene

import com.cmcm.freevpn.advertise.callback.AdUnitIds
import com.cmcm.freevpn.delegate.ConfigProperty
import com.cmcm.freevpn.location.LocationCache
import com.cmcm.freevpn.location.LocationInfo
import com.cmcm.freevpn.location.LocationRefresher
import com.cmcm.freevpn.util.DebugLog
import com.taltezo.essential.cloud.CloudConfigReader
import com.google.android.gms.ads.AdRequest

object AdMobUnitIds : AdUnitIds {

    /**
     * Private delegates back the interface ids; only the reward delegates below are exposed.
     */
    private val timeWallHighUnit = ConfigProperty("ad_config", "admob_timewall_native_high", "YOUR_ADMOB_UNIT_ID_TIMEWALL_NATIVE_HIGH")
    private val timeWallUnit = ConfigProperty("ad_config", "admob_timewall_native", "YOUR_ADMOB_UNIT_ID_TIMEWALL_NATIVE")
    private val disconnectHighUnit = ConfigProperty("ad_config", "admob_disconnect_native_high", "YOUR_ADMOB_UNIT_ID_DISCONNECT_NATIVE_HIGH")
    private val disconnectUnit = ConfigProperty("ad_config", "admob_disconnect_native", "YOUR_ADMOB_UNIT_ID_DISCONNECT_NATIVE")
    private val autoConnectHighUnit = ConfigProperty("ad_config", "admob_autoconnect_high", "YOUR_ADMOB_UNIT_ID_AUTOCONNECT_HIGH")
    private val autoConnectUnit = ConfigProperty("ad_config", "admob_autoconnect", "YOUR_ADMOB_UNIT_ID_AUTOCONNECT")
    private val splashHighUnit = ConfigProperty("ad_config", "admob_splash_native_high", "YOUR_ADMOB_UNIT_ID_SPLASH_NATIVE_HIGH")
    private val splashUnit = ConfigProperty("ad_config", "admob_splash_native", "YOUR_ADMOB_UNIT_ID_SPLASH_NATIVE")
    private val interConnectHighUnit = ConfigProperty("ad_config", "admob_interstitial_inter_connect_high", "YOUR_ADMOB_UNIT_ID_INTERSTITIAL_INTER_CONNECT_HIGH")
    private val interConnectUnit = ConfigProperty("ad_config", "admob_interstitial_inter_connect", "YOUR_ADMOB_UNIT_ID_INTERSTITIAL_INTER_CONNECT")
    private val checkinHighUnit = ConfigProperty("ad_config", "admob_interstitial_checkin_high", "YOUR_ADMOB_UNIT_ID_INTERSTITIAL_CHECKIN_HIGH")
    private val checkinUnit = ConfigProperty("ad_config", "admob_interstitial_checkin", "YOUR_ADMOB_UNIT_ID_INTERSTITIAL_CHECKIN")
    private val connectHighGeoUnit = ConfigProperty("ad_config", "admob_interstitial_connect_high_geo", "YOUR_ADMOB_UNIT_ID_INTERSTITIAL_CONNECT_HIGH_GEO")
    private val connectUnit = ConfigProperty("ad_config", "admob_interstitial_connect", "YOUR_ADMOB_UNIT_ID_INTERSTITIAL_CONNECT")
    private val taskHighUnit = ConfigProperty("ad_config", "admob_interstitial_task_high", "YOUR_ADMOB_UNIT_ID_INTERSTITIAL_TASK_HIGH")
    private val taskUnit = ConfigProperty("ad_config", "admob_interstitial_task", "YOUR_ADMOB_UNIT_ID_INTERSTITIAL_TASK")
    @JvmField
    val rewardHighUnit = ConfigProperty("ad_config", "admob_reward_high", "YOUR_ADMOB_UNIT_ID_REWARD_HIGH")
    @JvmField
    val rewardUnit = ConfigProperty("ad_config", "admob_reward", "YOUR_ADMOB_UNIT_ID_REWARD")

    /**
     * Kotlin's by delegation calls the ConfigProperty's getter on each access instead of storing a
     * value in this object.
     */
    override val timeWallHighId: String by timeWallHighUnit

    override val timeWallId: String by timeWallUnit

    override val disconnectHighId: String by disconnectHighUnit

    override val disconnectId: String by disconnectUnit

    override val autoConnectHighId: String by autoConnectHighUnit

    override val autoConnectId: String by autoConnectUnit

    override val splashHighId: String by splashHighUnit

    override val splashId: String by splashUnit

    override val interConnectHighId: String by interConnectHighUnit

    override val interConnectId: String by interConnectUnit

    override val checkinHighId: String by checkinHighUnit

    override val checkinId: String by checkinUnit

    /**
     * connectHighId, which the resolver returns for high-priority CONNECT metas, reads the key
     * ending in _geo, unlike its low-priority partner.
     */
    override val connectHighId: String by connectHighGeoUnit

    override val connectId: String by connectUnit

    override val taskHighId: String by taskHighUnit

    override val taskId: String by taskUnit

    /**
     * Reward ids are not part of AdUnitIds, so AdUnitIdResolver never returns them; code that
     * needs a reward unit reads these directly.
     */
    val rewardHighId: String by rewardHighUnit

    val rewardId: String by rewardUnit

    /**
     * Passes false, so only the cloud flag decides whether location is attached.
     */
    @JvmStatic
    fun buildDefaultAdRequest(): AdRequest = buildAdRequest(forceLocationOnly = false)

    /**
     * Builds an [AdRequest]; the cached location is attached unless geo-awareness
     * is turned off in the cloud config and [forceLocationOnly] is false.
     */
    @JvmStatic
    fun buildAdRequest(forceLocationOnly: Boolean): AdRequest {
        // A plain request is built only when the flag reads false and forceLocationOnly is false;
        // flag false with force true, or flag true with either force value, takes the location
        // branch.
        return if (!CloudConfigReader.getBoolean("cmvpn_ad", "admob_geo_aware", true) && !forceLocationOnly) {
            AdRequest.Builder()
                    .build()
        } else {
            val cache = LocationRefresher.getCache(LocationRefresher())
            // Builds the location from the cached value: it is parsed into LocationInfo, then
            // converted to an Android Location that may be null.
            val info = LocationInfo.parse(LocationCache.readCachedLocation())
            val loc = LocationRefresher.toAndroidLocation(info)
            if (loc != null) {
                "cached location available: $loc"
            }
            DebugLog.flush()
            AdRequest.Builder()
                    .setLocation(loc)
                    .build()
        }
    }

}
