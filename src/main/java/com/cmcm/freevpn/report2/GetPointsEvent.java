/*
 * GetPointsEvent reports a points-related action under cmvpn_get_points. Fields that a given path
 * does not use stay at -1, or at the empty string for appName. The two static helpers fix the
 * action and entry codes for their cases and send at once.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class GetPointsEvent extends ReportEvent {
    private byte action;
    private byte iface;
    /**
     * -1 marks points, checkFail and checkSuccess as not provided. The public constructor leaves
     * all three at -1.
     */
    private int points = -1;
    private byte checkFail = -1;
    private int checkSuccess = -1;
    private String appName = "";

    private short version = 3;

    public GetPointsEvent(byte action, byte iface) {
        this.action = action;
        this.iface = iface;
    }

    /**
     * This constructor is private, so only the static helpers can set points and appName together.
     */
    private GetPointsEvent(byte action, byte iface, int points, String appName) {
        this.action = action;
        this.iface = iface;
        this.points = points;
        this.checkFail = -1;
        this.checkSuccess = -1;
        this.appName = appName;
    }

    public static void sendPoints(byte action, int points) {
        // Points reports always use entry 3 and an empty app name.
        new GetPointsEvent(action, (byte) 0x03, points, "").send();
    }

    public static void sendPointsByAppName(String appName) {
        // An app-name report always uses action 9, entry 2 and points -1.
        new GetPointsEvent((byte) 0x09, (byte) 0x02, -1, appName).send();
    }

    @Override
    public final String getEventName() {
        return "cmvpn_get_points";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("action", action);
        bundle.putByte("interface", iface);
        bundle.putInt("points", points);
        bundle.putByte("check_fail", checkFail);
        bundle.putInt("check_success", checkSuccess);
        bundle.putString("appname", appName);
        // The short version, 3, is widened and written as an int.
        bundle.putInt("ver", version);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
