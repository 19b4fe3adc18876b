/*
 * Brings the app to a logged-in state for page tests. The service process is started until the
 * cloud config holds an API host, then stopped. The main process reloads the config, the device
 * logs in with the given ID, and the returned token pair is saved for later requests.
 */
package com.cmcm.freevpn.ui.view;

import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;
import com.taltezo.essential.EssentialImpl;
import com.taltezo.essential.ServiceProcess;
import com.taltezo.essential.cloud.CloudConfigReader;

/**
 * Test support: what the app has done before its pages are used. The service process has fetched
 * the cloud config from the replacement, the main process has read it, and the device has logged in
 * to the API replacement (token saved).
 */
public final class AppSession {
    /**
     * The order matters. The config must be fetched and reloaded before the login, because
     * loginByUuid goes to whatever API host the config names.
     */
    public static void start(String deviceId) throws Exception {
        ServiceProcess.start();
        // An empty default means a missing key counts as "not yet fetched".
        ServiceProcess.await(() -> !CloudConfigReader.getString("cm_vpn", "cloud_production_api_host", "").isEmpty());
        ServiceProcess.stop();
        EssentialImpl.getInstance().updateConfig("10", "free_vpn", true, false);
        EssentialImpl.getInstance().reload();
        LoginInfo login = VpnCloudService.getInstance().loginByUuid(deviceId).blockingFirst();
        Token token = new Token();
        token.setToken(login.getToken());
        token.setRefreshToken(login.getRefreshToken());
        PrefHelper.getInstance().setToken(token);
    }
}
