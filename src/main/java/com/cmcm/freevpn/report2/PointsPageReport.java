/*
 * Holds a page byte, an action byte and an app name, writes them into a Bundle under "page",
 * "action" and "appname", and is passed to ReportEvent.report by send().
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

/**
 * Points-page report: which page or dialog of the points feature (page) and what happened on it
 * (action), or the app an invitation was shared through.
 */
public final class PointsPageReport extends ReportEvent {
    private byte page;
    private byte action;
    /**
     * Starts empty, so a report built with the public constructor still carries an "appname"
     * string rather than null.
     */
    private String appName = "";

    public PointsPageReport(byte page, byte action) {
        this.page = page;
        this.action = action;
    }

    private PointsPageReport(byte page, byte action, String appName) {
        this(page, action);
        this.appName = appName;
    }

    /**
     * App-name report, with the page and action GetPointsEvent uses for it (9, 2).
     */
    public static void report(String appName) {
        // Built and sent in one step; the object is not kept.
        new PointsPageReport((byte) 0x09, (byte) 0x02, appName).send();
    }

    @Override
    public final String getEventName() {
        return "cmvpn_points_page";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("page", page);
        bundle.putByte("action", action);
        bundle.putString("appname", appName);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
