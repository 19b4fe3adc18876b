/*
 * Immutable Wi-Fi assessment record that Android components can pass between them as a Parcelable.
 * One constructor copies the security fields of an existing result and takes new speed, ping and
 * completion values. Another sets only the security fields, leaving speeds and ping at zero and
 * marking the result complete. The last sets every field. writeToParcel and
 * CREATOR.createFromParcel must keep the same order: level byte, four booleans, device, two
 * floats, ping.
 */
package com.cmcm.freevpn.util;

import android.os.Parcel;
import android.os.Parcelable;

public final class WifiAssessResult implements Parcelable {

    public static enum SecurityLevel {
        FULL,
        MEDIUM,
        LOW
    }

    public final SecurityLevel securityLevel;
    public final boolean isPrivate;
    public final boolean ipHidden;
    public final boolean wifiProtected;
    public final int device;
    public final float downloadSpeed;
    public final float uploadSpeed;
    public final int ping;
    public final boolean complete;

    /**
     * Copies securityLevel, isPrivate, ipHidden, wifiProtected and device from r, so r must not be
     * null or a NullPointerException follows.
     */
    public WifiAssessResult(WifiAssessResult r, float downloadSpeed, float uploadSpeed, int ping, boolean complete) {
        securityLevel = r.securityLevel;
        isPrivate = r.isPrivate;
        ipHidden = r.ipHidden;
        wifiProtected = r.wifiProtected;
        device = r.device;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
        this.ping = ping;
        this.complete = complete;
    }

    /**
     * With zero speeds and ping and complete set to true, this form describes a finished
     * assessment that carries no speed data.
     */
    public WifiAssessResult(SecurityLevel securityLevel, boolean isPrivate, boolean ipHidden, boolean wifiProtected, int device) {
        this.securityLevel = securityLevel;
        this.isPrivate = isPrivate;
        this.ipHidden = ipHidden;
        this.wifiProtected = wifiProtected;
        this.device = device;
        this.downloadSpeed = 0;
        this.uploadSpeed = 0;
        this.ping = 0;
        this.complete = true;
    }

    public WifiAssessResult(SecurityLevel securityLevel, boolean isPrivate, boolean ipHidden, boolean wifiProtected, int device, float downloadSpeed, float uploadSpeed, int ping, boolean complete) {
        this.securityLevel = securityLevel;
        this.isPrivate = isPrivate;
        this.ipHidden = ipHidden;
        this.wifiProtected = wifiProtected;
        this.device = device;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
        this.ping = ping;
        this.complete = complete;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Levels are written as 3, 2 and 1. A null securityLevel makes this switch throw
        // NullPointerException.
        byte sl = 0;
        switch (securityLevel) {
            case FULL:
                sl = 3;
                break;
            case MEDIUM:
                sl = 2;
                break;
            case LOW:
                sl = 1;
                break;
        }
        dest.writeByte(sl);
        // createFromParcel reads these back positionally as b[0] to b[3], so this order must match
        // there.
        dest.writeBooleanArray(new boolean[]{ isPrivate, ipHidden, wifiProtected
        , complete});
        dest.writeInt(device);
        dest.writeFloatArray(new float[]{ downloadSpeed, uploadSpeed});
        dest.writeInt(ping);
    }

    public static final Creator<WifiAssessResult> CREATOR = new Creator<WifiAssessResult>() {
        @Override
        public WifiAssessResult createFromParcel(Parcel source) {
            SecurityLevel securityLevel = null;
            // Any other byte, such as 0, returns null before the remaining fields are read.
            switch (source.readByte()) {
                case 3: securityLevel = SecurityLevel.FULL; break;
                case 2: securityLevel = SecurityLevel.MEDIUM; break;
                case 1: securityLevel = SecurityLevel.LOW; break;
            }
            if (securityLevel == null) {
                return null;
            }
            // Android's readBooleanArray and readFloatArray fail if the array length differs from
            // the written one, so these sizes must stay 4 and 2.
            boolean[] b = new boolean[4];
            source.readBooleanArray(b);
            int device = source.readInt();
            float[] f = new float[2];
            source.readFloatArray(f);
            int ping = source.readInt();
            // b[3] restores complete, which the nine-argument constructor takes last.
            return new WifiAssessResult(securityLevel, b[0], b[1], b[2], device, f[0], f[1], ping, b[3]);
        }

        @Override
        public WifiAssessResult[] newArray(int size) {
            return new WifiAssessResult[size];
        }
    };

    @Override
    public final String toString() {
        // complete is left out of this text.
        return "WifiAssessResult(Security: "+ securityLevel +", Private: "+ isPrivate +", IP Hidden: "+ ipHidden +", Wifi Protected: "+ wifiProtected +
                ", Device: "+ device +", Download Speed: "+ downloadSpeed +", Upload Speed: "+ uploadSpeed +", ping: "+ ping +")";
    }
}
