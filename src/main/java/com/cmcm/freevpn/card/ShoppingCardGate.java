/*
 * Opens the shopping card gate only when three things hold: the saved server profile has the US
 * country code, the device MCC lies outside 310 to 316, and the cloud flag enable_cr_shopping_card
 * (default true) is not turned off. A null profile or any other country code returns false.
 */
package com.cmcm.freevpn.card;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.util.DeviceUtils;
import com.taltezo.essential.cloud.CloudConfigReader;

import java.util.Locale;

public final class ShoppingCardGate {
    public static boolean isShoppingCardEnabled() {
        boolean cleanedServer = false;
        ServerInfo serverInfo = RegionManager.INSTANCE.loadSavedProfile();
        if (serverInfo != null && Locale.US.getCountry().equals(serverInfo.code)) {
            // only when the MCC is outside 310..316
            int mcc = DeviceUtils.getMccAsInt(FreeVPNApplication.getInstance().getApplicationContext());
            // Both ends are inclusive: MCC 310 or 316 keeps the gate closed, 317 does not.
            boolean cmcc = (310 <= mcc && mcc <= 316);
            if (!cmcc) {
                cleanedServer = true;
            }
        }
        // cloud config can disable the card
        return cleanedServer && CloudConfigReader.getBoolean("cm_vpn", "enable_cr_shopping_card", true);
    }
}
