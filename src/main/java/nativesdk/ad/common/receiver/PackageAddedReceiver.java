/*
 * Handles package-install broadcasts when trackPackageInstall is on. It records a network change
 * and skips reinstalls. For a new package it creates a PackageInstaller, which checks a pending
 * download on a separate thread. For a known ad type, the installer is also told whether a stored
 * AdInfo matches the package.
 */
package nativesdk.ad.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import nativesdk.ad.common.common.util.AdLog;
import nativesdk.ad.common.common.util.NetworkUtils;
import nativesdk.ad.common.database.AdInfo;
import nativesdk.ad.common.database.AdInfoDao;
import nativesdk.ad.common.utils.AdUtils;
import nativesdk.ad.common.utils.PreferenceHelper;

public class PackageAddedReceiver extends BroadcastReceiver {
    PackageInstaller mInstaller;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        if (!helper.trackPackageInstall) {
            return;
        }
        NetworkUtils.recordNetworkChange(context);
        // EXTRA_REPLACING is true when an existing app is updated, so updates stop here, after the
        // network change has been recorded.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }

        String packageName = null;
        if (intent.getData() != null) {
            // For package broadcasts the data URI has the form package:<name>, so the
            // scheme-specific part is the package name.
            packageName = intent.getData().getSchemeSpecificPart();
        }
        if (!TextUtils.isEmpty(packageName)) {
            AdLog.info("Package " + packageName + " was installed!");
            mInstaller = new PackageInstaller(context, packageName);

            PackageInstaller installer = mInstaller;
            SharedPreferences sp = context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE);
            // Only a stored value above zero starts the check thread; the default of 0 means none
            // is stored.
            long id = sp.getLong("downloading_apk_size", 0);
            if (context != null && !TextUtils.isEmpty(packageName) && id > 0) {
                Thread t = new Thread(new PackageInstaller.CheckRunnable(installer, context, packageName, id));
                t.start();
            }

            String publisherId = AdUtils.getPublisherId(context);
            String adType = NetworkUtils.getAdType(context);
            if (!TextUtils.isEmpty(publisherId) && !adType.equals("unkown")) {
                AdInfo adInfo = AdInfoDao.findAdInfo(context, packageName, adType);
                if (adInfo != null) {
                    mInstaller.onAdInstalled(context, adInfo);
                } else {
                    mInstaller.onAdNotFound();
                }
            }
        }
    }


}
