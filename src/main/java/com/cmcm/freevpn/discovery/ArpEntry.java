/*
 * An immutable IP and MAC pair; the constructor is package-private, so only this package creates
 * entries.
 */
package com.cmcm.freevpn.discovery;

/**
 * One complete row of the kernel's ARP table.
 */
public final class ArpEntry {
    public final String ip;
    public final String mac;

    ArpEntry(String ip, String mac) {
        this.ip = ip;
        this.mac = mac;
    }
}
