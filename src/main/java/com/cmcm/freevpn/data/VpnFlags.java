/*
 * Mutable pair of booleans, enabled and connected, both false until set.
 */
package com.cmcm.freevpn.data;

public final class VpnFlags
{
    public boolean enabled;
    public boolean connected;
}
