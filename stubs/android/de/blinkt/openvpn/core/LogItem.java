// Stand-in for ics-openvpn's de.blinkt.openvpn.core.LogItem (VPN engine, not served by any registry).
package de.blinkt.openvpn.core;

import android.content.Context;

public class LogItem {
    private final VpnStatus.LogLevel mLevel;
    private final String mMessage;

    public LogItem(VpnStatus.LogLevel level, String message) {
        mLevel = level;
        mMessage = message;
    }

    public String getString(Context context) {
        return mMessage;
    }

    public VpnStatus.LogLevel getLogLevel() {
        return mLevel;
    }
}
