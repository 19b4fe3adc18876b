// Stand-in for ics-openvpn's de.blinkt.openvpn.VpnProfile (the VPN engine is not served by any
// registry): only the members the app calls, plus the remote and credentials the tunnel stand-in uses.
package de.blinkt.openvpn;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.freevpn.R;

import java.util.HashSet;
import java.util.UUID;

public class VpnProfile {
    public static final int TYPE_CERTIFICATES = 0;
    public static final int TYPE_USERPASS = 3;

    public String mName;
    public String mConnectRetryMax = "-1";
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public int mAuthenticationType = TYPE_CERTIFICATES;
    public String mUsername;
    public String mPassword;
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;

    private final UUID mUuid = UUID.randomUUID();

    public VpnProfile(String name) {
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    public String getName() {
        return mName;
    }

    /** R.string.no_error_found when the profile can start; 0 when it names no server. */
    public int checkProfile(Context context) {
        // Only the server name is checked; the real method checks many settings and returns a
        // message id, never 0.
        return TextUtils.isEmpty(mServerName) ? 0 : R.string.no_error_found;
    }
}
