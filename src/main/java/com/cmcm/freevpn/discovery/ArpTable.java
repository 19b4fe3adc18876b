/*
 * Parses the kernel ARP table and answers MAC lookups. getEntries reads the whole file on each
 * call, and getMac scans that fresh list, so every lookup costs one file read. getSelfMac asks the
 * interface that owns the address instead of using the table. All failures are swallowed and show
 * up as an empty list or NO_MAC.
 */
package com.cmcm.freevpn.discovery;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the kernel's ARP table (/proc/net/arp). An address with no complete entry has the MAC
 * 00:00:00:00:00:00.
 */
public final class ArpTable {
    static final String NO_MAC = "00:00:00:00:00:00";

    private ArpTable() {
    }

    /**
     * The complete entries (flag 0x2); an empty list when the table cannot be read.
     */
    public static List<ArpEntry> getEntries() {
        List<ArpEntry> entries = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            // Drops the header line so its column titles are not parsed as an entry.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                // IP address, HW type, Flags, HW address, Mask, Device
                String[] fields = line.trim().split("\\s+");
                // The length check keeps short lines from indexing past the array before the flag
                // and MAC fields are tested.
                if (fields.length >= 4 && "0x2".equals(fields[2]) && !NO_MAC.equals(fields[3])) {
                    entries.add(new ArpEntry(fields[0], fields[3]));
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return entries;
    }

    public static String getMac(String ip) {
        for (ArpEntry entry : getEntries()) {
            // An exact string match on the dotted address; the first matching entry wins.
            if (entry.ip.equals(ip)) {
                return entry.mac;
            }
        }
        return NO_MAC;
    }

    /**
     * The hardware address of the interface that holds selfIp.
     */
    public static String getSelfMac(String selfIp) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(selfIp));
            byte[] address = networkInterface != null ? networkInterface.getHardwareAddress() : null;
            // Only a six-byte address is formatted. A null address, an address of another length,
            // or a selfIp that no local interface owns all fall through to NO_MAC.
            if (address != null && address.length == 6) {
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return mac.toString();
            }
        } catch (Exception e) {
        }
        return NO_MAC;
    }
}
