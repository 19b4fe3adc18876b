/*
 * Handles network-change broadcasts: when networkSwitchRefresh is on and a network is available,
 * it records the change and starts AdPreloadService with the refresh-cache action.
 */
package nativesdk.ad.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nativesdk.ad.common.common.util.NetworkUtils;
import nativesdk.ad.common.service.AdPreloadService;
import nativesdk.ad.common.utils.PreferenceHelper;

//监听网络切换，通知service刷新缓存
public class NetworkSwitchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        if (!helper.networkSwitchRefresh) {
            return;
        }
        boolean isAvailable = NetworkUtils.isNetworkAvailable(context);
        if (isAvailable) {
            NetworkUtils.recordNetworkChange(context);
            Intent refreshIntent = new Intent(context, AdPreloadService.class);
            refreshIntent.setAction("anative.action.refresh.cache");
            // Starting a service can throw, for example when the app may not start services from
            // the background; the error is printed and the broadcast is otherwise ignored.
            try {
                context.startService(refreshIntent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
