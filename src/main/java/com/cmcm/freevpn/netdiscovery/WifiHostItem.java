/*
 * Holds one host found on the local network: its address as text and as a number, MAC, host name
 * and device type. Instances travel as a Parcelable, so writeToParcel and the Parcel constructor
 * must write and read the same eight fields in the same order. Hosts sort by device type, then by
 * numeric address.
 */
package com.cmcm.freevpn.netdiscovery;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiHostItem implements Parcelable, Comparable {
    private String ip;
    private long ipNumber;
    private String mac;
    private int responseTime;
    private String label;
    private int flags;
    private String hostName;

    int deviceType;

    /**
     * Each constructor first sets defaults (empty label, zero flags, device type 2) and then
     * overwrites most of them from its arguments.
     */
    WifiHostItem(String ip, long ipNumber, String mac, String hostName, int deviceType, int responseTime) {
        this.mac = null;
        this.hostName = null;
        this.label = "";
        this.flags = 0;
        this.ip = "";
        this.deviceType = 2;
        this.ip = ip;
        this.ipNumber = ipNumber;
        this.hostName = hostName;
        this.mac = mac;
        this.responseTime = responseTime;
        this.deviceType = deviceType;
    }

    public WifiHostItem(String ip) {
        this.mac = null;
        this.hostName = null;
        this.label = "";
        this.flags = 0;
        this.ip = "";
        this.deviceType = 2;
        this.ip = ip;
        // This numeric form is what compareTo uses to order hosts that share a device type.
        this.ipNumber = IpUtils.ipToLong(ip);
        // A host built from a bare IP gets an all-zero MAC and device type 3, so it sorts after
        // any type-2 host.
        this.mac = "00:00:00:00:00:00";
        this.deviceType = 3;
    }

    public WifiHostItem(Parcel parcel) {
        this.mac = null;
        this.hostName = null;
        this.label = "";
        this.flags = 0;
        this.ip = "";
        this.deviceType = 2;
        // Reads in the exact order writeToParcel writes: ip, ipNumber, mac, hostName, label,
        // deviceType, flags, responseTime.
        this.ip = parcel.readString();
        this.ipNumber = parcel.readLong();
        this.mac = parcel.readString();
        this.hostName = parcel.readString();
        this.label = parcel.readString();
        this.deviceType = parcel.readInt();
        this.flags = parcel.readInt();
        this.responseTime = parcel.readInt();
    }

    @Override
    public int compareTo(Object arg0) {
        WifiHostItem another = (WifiHostItem) arg0;
        int diff = this.deviceType - another.deviceType;
        if (diff == 0) diff = (int) (this.ipNumber - another.ipNumber);
        return diff;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static void doNothing() {
    }

    // 解包
    public static final Creator CREATOR = new Creator() {
            @Override
            public final Object createFromParcel(Parcel parcel) {
                return new WifiHostItem(parcel);
            }

            @Override
            public final Object[] newArray(int size) {
                return new WifiHostItem[size];
            }
        };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ip);
        dest.writeLong(this.ipNumber);
        dest.writeString(this.mac);
        dest.writeString(this.hostName);
        dest.writeString(this.label);
        dest.writeInt(this.deviceType);
        dest.writeInt(this.flags);
        dest.writeInt(this.responseTime);
    }

    @Override
    public String toString(){
        return "WifiHostItem{Ip=" + this.ip + ", MAC=" + this.mac + ", HostName=" + this.hostName + ", deviceType=" + this.deviceType + "response:" + this.responseTime + "}";
    }
}
