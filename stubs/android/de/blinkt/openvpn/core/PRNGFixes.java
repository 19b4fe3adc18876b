// Stand-in for ics-openvpn's de.blinkt.openvpn.core.PRNGFixes (VPN engine, not served by any
// registry). The real fix only patches the random generator of Android 4.1-4.3; on newer systems it
// does nothing, and so does this.
package de.blinkt.openvpn.core;

public final class PRNGFixes {
    public static void apply() {
    }
}
