/*
 * Provides the native placement ids for the AdUnitIds interface as pairs: a high id and a plain id
 * for each screen or feature. Each private property is delegated to ConfigProperty with the
 * "ad_config" section, a key and a placeholder string. The key for a high id ends in "_h", and the
 * key for a plain id is the same without it. The overriding getters do no work of their own. Each
 * one returns its backing property, so every read goes through the delegate rather than a value
 * stored in this object.
 */
package com.cmcm.freevpn.advertise.provider

import com.cmcm.freevpn.advertise.callback.AdUnitIds
import com.cmcm.freevpn.delegate.ConfigProperty

object AdPlacementIds : AdUnitIds {

    private val TIME_WALL_H: String by ConfigProperty("ad_config", "fb_native_timewall_h",
            "YOUR_FB_PLACEMENT_ID_TIMEWALL_H")

    private val TIME_WALL_L: String by ConfigProperty("ad_config", "fb_native_timewall",
            "YOUR_FB_PLACEMENT_ID_TIMEWALL")

    private val DISCONNECT_H: String by ConfigProperty("ad_config",
            "fb_native_disconnect_h", "YOUR_FB_PLACEMENT_ID_DISCONNECT_H")

    private val DISCONNECT_L: String by ConfigProperty("ad_config", "fb_native_disconnect",
            "YOUR_FB_PLACEMENT_ID_DISCONNECT")

    private val AUTOCONNECT_H: String by ConfigProperty("ad_config",
            "fb_native_autoconnect_h", "YOUR_FB_PLACEMENT_ID_AUTOCONNECT_H")

    private val AUTOCONNECT_L: String by ConfigProperty("ad_config",
            "fb_native_autoconnect", "YOUR_FB_PLACEMENT_ID_AUTOCONNECT")

    private val SPLASH_H: String by ConfigProperty("ad_config", "fb_native_splash_h",
            "YOUR_FB_PLACEMENT_ID_SPLASH_H")

    private val SPLASH_L: String by ConfigProperty("ad_config", "fb_native_splash",
            "YOUR_FB_PLACEMENT_ID_SPLASH")

    /**
     * This uses the same two keys as CONNECT_H and CONNECT_L below, so the inter-connect ids and
     * the connect ids read the same configured entries and differ only in their placeholder
     * strings.
     */
    private val INTER_CONNECT_H: String by ConfigProperty("ad_config",
            "fb_native_connect_h", "YOUR_FB_PLACEMENT_ID_INTER_CONNECT_H")

    private val INTER_CONNECT_L: String by ConfigProperty("ad_config", "fb_native_connect",
            "YOUR_FB_PLACEMENT_ID_INTER_CONNECT")

    private val DAILY_CHECKIN_H: String by ConfigProperty("ad_config", "fb_daily_checkin_h",
            "YOUR_FB_PLACEMENT_ID_DAILY_CHECKIN_H")

    private val DAILY_CHECKIN_L: String by ConfigProperty("ad_config", "fb_daily_checkin",
            "YOUR_FB_PLACEMENT_ID_DAILY_CHECKIN")

    private val CONNECT_H: String by ConfigProperty("ad_config", "fb_native_connect_h",
            "YOUR_FB_PLACEMENT_ID_CONNECT_H")

    private val CONNECT_L: String by ConfigProperty("ad_config", "fb_native_connect",
            "YOUR_FB_PLACEMENT_ID_CONNECT")

    private val TASK_H: String by ConfigProperty("ad_config", "fb_native_task_h",
            "YOUR_FB_PLACEMENT_ID_TASK_H")

    private val TASK_L: String by ConfigProperty("ad_config", "fb_native_task",
            "YOUR_FB_PLACEMENT_ID_TASK")

    /**
     * Each "HighId" getter returns the matching _H property, and each plain getter returns the _L
     * property.
     */
    override val timeWallHighId: String get() {
        return TIME_WALL_H
    }

    override val timeWallId: String get() {
        return TIME_WALL_L
    }

    override val disconnectHighId: String get() {
        return DISCONNECT_H
    }

    override val disconnectId: String get() {
        return DISCONNECT_L
    }

    override val autoConnectHighId: String get() {
        return AUTOCONNECT_H
    }

    override val autoConnectId: String get() {
        return AUTOCONNECT_L
    }

    override val splashHighId: String get() {
        return SPLASH_H
    }

    override val splashId: String get() {
        return SPLASH_L
    }

    override val interConnectHighId: String get() {
        return INTER_CONNECT_H
    }

    override val interConnectId: String get() {
        return INTER_CONNECT_L
    }

    override val checkinHighId: String get() {
        return DAILY_CHECKIN_H
    }

    override val checkinId: String get() {
        return DAILY_CHECKIN_L
    }

    override val connectHighId: String get() {
        return CONNECT_H
    }

    override val connectId: String get() {
        return CONNECT_L
    }

    override val taskHighId: String get() {
        return TASK_H
    }

    override val taskId: String get() {
        return TASK_L
    }
}
