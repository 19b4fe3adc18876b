/*
 * Static helpers that turn VPN events into report events and send them. Server selection and
 * failed connection preconditions go out as ConnectionErrorEvent, main-page status goes out as
 * MainPageEvent, and menu actions and result codes go out as MenuEvent. reportServerInfo sends
 * only when login data is missing, or when regions are loaded but have no profiles or no server
 * was given.
 */
package com.cmcm.freevpn.report;

import android.text.TextUtils;

import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.ConnectionErrorEvent;
import com.cmcm.freevpn.report2.MainPageEvent;
import com.cmcm.freevpn.report2.MenuEvent;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;

public class VpnReporter {
    public static final String TAG = VpnReporter.class.getSimpleName();

    public static void reportServerSelected(final ServerInfo serverInfo) {
        // A null server is reported with an empty name instead of failing.
        final String country_name = (serverInfo != null ? serverInfo.name : "");
        new ConnectionErrorEvent((byte) 4,
                3,
                0,
                country_name
        ).send();
    }

    public static void reportServerInfo(final ServerInfo serverInfo) {
        String country_name = (serverInfo != null ? serverInfo.name : "");
        int errorCode;
        boolean needReport = true;
        byte actionType = 3;

        Token token = PrefHelper.getInstance().getToken();
        // Missing or empty token, or missing user info, is checked first, so error 5 takes
        // precedence over any region problem.
        if (token == null || TextUtils.isEmpty(token.getToken()) || PrefHelper.getInstance().getUserInfo() == null) {
            errorCode = 5;
        } else if (RegionManager.isLoaded() && (!RegionManager.hasProfiles() || serverInfo == null)) {
            errorCode = 2;
        } else {
            errorCode = 0;
            needReport = false;
            actionType = (byte) 0;
        }

        if (needReport) {
            new ConnectionErrorEvent(actionType, errorCode, 0, country_name).send();
        }
    }

    public static void reportStatus(byte action) {
        MainPageEvent event = new MainPageEvent(action);
        event.send();
    }

    public static void reportEvent(byte action) {
        MenuEvent event = new MenuEvent(action);
        event.send();
    }

    /**
     * Maps result codes to menu action bytes, for example code 3 gives action 7. Codes not listed,
     * such as 0 or 6, keep action 0, and an event is still sent.
     */
    public static void reportCount(final int resultCode) {
        byte action = 0x00;
        switch (resultCode) {
            case 1:
                action = (byte)2;
                break;
            case 2:
                action = (byte)8;
                break;
            case 3:
                action = (byte) 7;
                break;
            case 4:
                action = (byte)17;
                break;
            case 5:
                action = (byte)10;
                break;
            case 7:
                action = (byte)16;
                break;
            case 8:
                action = (byte)9;
                break;

        }
        MenuEvent event = new MenuEvent(action);
        event.send();
    }
}
