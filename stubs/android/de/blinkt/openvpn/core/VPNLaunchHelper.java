// Stand-in for ics-openvpn's de.blinkt.openvpn.core.VPNLaunchHelper (VPN engine, not served by any
// registry): starts OpenVPNService with the profile.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    public static void startOpenVpn(VpnProfile startprofile, Context context) {
        Intent startVPN = new Intent(context, OpenVPNService.class);
        startVPN.putExtra(EXTRA_PROFILE_UUID, startprofile.getUUIDString());
        context.startService(startVPN);
    }
}
