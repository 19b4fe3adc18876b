/*
 * Holds one discovered LAN host and carries it between Android components as a Parcelable.
 * NetworkDiscoveryTask builds these for confirmed and pending addresses and publishes them, and
 * compareTo sorts them by device type, then by numeric address.
 */
package com.cmcm.freevpn.discovery;

import android.os.Parcel;
import android.os.Parcelable;

public final class HostItem implements Parcelable, Comparable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public HostItem createFromParcel(Parcel parcel) {
            return new HostItem(parcel);
        }

        public HostItem[] newArray(int size) {
            return new HostItem[size];
        }
    };
    private String ip = "";
    private String mac = null;
    private String hostName = null;
    private String extra = "";
    private long ipValue;
    /**
     * Device type as set by NetworkDiscoveryTask: 0 for the device's own address, 1 for the
     * gateway, 2 for other found hosts, 3 for pending entries from the one-argument constructor.
     */
    int deviceType = 2;
    private int flags = 0;
    private int responseTime;

    /**
     * Placeholder for a probed address not yet confirmed: the MAC is all zeros, the type is 3 and
     * hostName stays null.
     */
    public HostItem(String ip) {
        this.ip = ip;
        this.ipValue = NetworkDiscoveryTask.ipToLong(ip);
        this.mac = "00:00:00:00:00:00";
        this.deviceType = 3;
    }

    HostItem(String ip, long ipValue, String mac, String hostName, int deviceType, int responseTime) {
        this.ip = ip;
        this.ipValue = ipValue;
        this.hostName = hostName;
        this.mac = mac;
        this.responseTime = responseTime;
        this.deviceType = deviceType;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in a fixed order that the Parcel constructor reads back in the same order, so
     * both must change together.
     */
    public void writeToParcel(Parcel parcel, int writeFlags) {
        parcel.writeString(this.ip);
        parcel.writeLong(this.ipValue);
        parcel.writeString(this.mac);
        parcel.writeString(this.hostName);
        parcel.writeString(this.extra);
        parcel.writeInt(this.deviceType);
        parcel.writeInt(this.flags);
        parcel.writeInt(this.responseTime);
    }

    public static void initialize() {

    }

    public HostItem(Parcel parcel) {
        this.ip = parcel.readString();
        this.ipValue = parcel.readLong();
        this.mac = parcel.readString();
        this.hostName = parcel.readString();
        this.extra = parcel.readString();
        this.deviceType = parcel.readInt();
        this.flags = parcel.readInt();
        this.responseTime = parcel.readInt();
    }

    public String toString() {
        return "WifiHostItem{Ip=" + this.ip
                + ", MAC=" + this.mac
                + ", HostName=" + this.hostName
                + ", deviceType=" + this.deviceType
                + "response:" + this.responseTime + "}";
    }

    public int compareTo(Object other) {
        HostItem otherItem = (HostItem)other;
        int typeDiff = this.deviceType - otherItem.deviceType;
        return typeDiff == 0?(int)(this.ipValue - otherItem.ipValue):typeDiff;
    }
}
