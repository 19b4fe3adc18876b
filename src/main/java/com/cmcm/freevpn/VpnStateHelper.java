/*
 * Answers true only for VpnStateNames.CONNECTED; every other state code gives false.
 */
package com.cmcm.freevpn;

/**
 * Questions about a VPN state code (VpnStateNames).
 */
public final class VpnStateHelper {

    private VpnStateHelper() {
    }

    /** True while the VPN tunnel is up. */
    public static boolean isActive(int state) {
        return state == VpnStateNames.CONNECTED;
    }
}
