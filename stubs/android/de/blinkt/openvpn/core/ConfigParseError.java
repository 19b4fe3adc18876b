// Stand-in for ics-openvpn's ConfigParser.ConfigParseError (VPN engine, not served by any registry).
package de.blinkt.openvpn.core;

public class ConfigParseError extends Exception {
    public ConfigParseError(String reason) {
        super(reason);
    }
}
