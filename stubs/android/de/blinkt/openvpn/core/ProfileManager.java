// Stand-in for ics-openvpn's de.blinkt.openvpn.core.ProfileManager (VPN engine, not served by any
// registry): keeps the temporary profile the app hands in and the profile that is connected.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static ProfileManager instance;
    private static VpnProfile tmpprofile;
    private static VpnProfile mLastConnectedVpn;

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public static synchronized void setTemporaryProfile(VpnProfile profile) {
        tmpprofile = profile;
    }

    /**
     * Only the temporary profile can be found here; ics-openvpn also looks up its saved profiles.
     */
    public static synchronized VpnProfile get(Context context, String profileUUID) {
        if (tmpprofile != null && tmpprofile.getUUIDString().equals(profileUUID)) {
            return tmpprofile;
        }
        return null;
    }

    /**
     * Likewise matches only the temporary profile.
     */
    public synchronized VpnProfile getProfileByName(String name) {
        return tmpprofile != null && tmpprofile.getName().equals(name) ? tmpprofile : null;
    }

    public static synchronized void setConnectedVpnProfile(Context context, VpnProfile profile) {
        mLastConnectedVpn = profile;
    }

    public static synchronized void setConntectedVpnProfileDisconnected(Context context) {
        mLastConnectedVpn = null;
    }

    public static synchronized VpnProfile getLastConnectedVpn() {
        return mLastConnectedVpn;
    }
}
