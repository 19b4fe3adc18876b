/*
 * Its one static method clears the shared RegionConfigCache.INSTANCE, so every user of that cache
 * loses its stored region configs at once.
 */
package com.cmcm.freevpn.mode.change;

import com.cmcm.freevpn.vpnservice.RegionConfigCache;

/**
 * Called when the user picks the other connection protocol (OpenVPN / Shadowsocks) in Settings:
 * region configs fetched for the old protocol are dropped, so the next connect fetches them for
 * the new one.
 */
public final class ModeChangeHelper {
    public static void onModeChange() {
        RegionConfigCache.INSTANCE.clearCache();
    }
}
