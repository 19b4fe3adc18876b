/*
 * A background service that handles four action strings for ad preloading. onHandleIntent posts
 * each action to the main thread, where AdPreloadWrapper supplies the context, the alarm and
 * preload settings, and the report calls. The setup action schedules a repeating alarm that sends
 * the refresh action back to this service. The refresh action uses the network type and the time
 * since the last successful load of the current ad type to decide whether to preload through that
 * type's loader, then sends both reports. Each of the two report actions makes one report call.
 */
package nativesdk.ad.common.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import nativesdk.ad.common.common.util.AdLog;
import nativesdk.ad.common.common.util.NetworkUtils;
import nativesdk.ad.common.modules.activityad.loader.AdLoader;
import nativesdk.ad.common.modules.activityad.loader.AppwallAdLoader;
import nativesdk.ad.common.modules.activityad.loader.NativeAdLoader;
import nativesdk.ad.common.modules.activityad.loader.RewardAdLoader;
import nativesdk.ad.common.modules.activityad.loader.SmartAdLoader;
import nativesdk.ad.common.utils.AdUtils;
import nativesdk.ad.common.utils.DeviceUtils;

public class AdPreloadService extends IntentService {
    /**
     * Set to the service itself in onCreate, which runs before any intent is handled; the posted
     * runnables read it to get the application context.
     */
    private Context mContext;
    /**
     * Bound to the main looper, so every action below runs on the main thread rather than on the
     * IntentService worker thread that calls onHandleIntent.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public AdPreloadService() {
        super(AdPreloadService.class.getName());
        AdLog.info("AdPreloadService: ", "AdPreloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with no action are dropped; an action that matches no case is posted but does
        // nothing.
        if (intent != null && intent.getAction() != null) {
            final String action = intent.getAction();
            AdLog.debug("AdPreloadService: ", "onHandleIntent, action: " + action);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (action) {
                        case "anative.action.setup.alarm": {
                            AdPreloadWrapper wrapper = AdPreloadWrapper.getInstance(mContext.getApplicationContext());
                            if (wrapper.mAlarmEnabled) {
                                AdLog.debug("AdPreloadWrapper: ", "setupAlarm");
                                try {
                                    Intent alarmIntent = new Intent(wrapper.mContext, AdPreloadService.class);
                                    alarmIntent.setAction("anative.action.refresh.cache");
                                    // Request code 1 with FLAG_UPDATE_CURRENT yields the same
                                    // PendingIntent each time, so a repeated setup replaces the
                                    // existing alarm instead of adding one. The first trigger is
                                    // the current elapsed time, so the alarm fires at once and
                                    // then every mAlarmInterval milliseconds, waking the device.
                                    PendingIntent pendingIntent = PendingIntent.getService(wrapper.mContext, 1,
                                            alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    ((AlarmManager) wrapper.mContext.getApplicationContext()
                                            .getSystemService(Context.ALARM_SERVICE))
                                            .setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                                    SystemClock.elapsedRealtime(), wrapper.mAlarmInterval, pendingIntent);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        case "anative.action.refresh.cache": {
                            AdPreloadWrapper wrapper = AdPreloadWrapper.getInstance(mContext.getApplicationContext());
                            AdLog.debug("AdPreloadWrapper: ", "handlePreloadBackground");
                            int networkType = DeviceUtils.getNetworkType(wrapper.mContext);
                            // Stays 0 for an ad type other than the four below, which then matches
                            // no loader branch either.
                            long interval = 0L;
                            String adType = NetworkUtils.getAdType(wrapper.mContext);
                            if (adType.equals("appwall")) {
                                // Elapsed milliseconds since the last successful load of this
                                // type. With no stored time, the default of -1 makes the value the
                                // current time plus 1, far larger than any normal interval, so a
                                // type that has never loaded passes the interval check.
                                interval = System.currentTimeMillis() - wrapper.mContext
                                        .getSharedPreferences("sdk_preference", Context.MODE_PRIVATE)
                                        .getLong("last_get_appwall_task_success_time", -1L);
                            } else if (adType.equals("native")) {
                                interval = System.currentTimeMillis() - wrapper.mContext
                                        .getSharedPreferences("sdk_preference", Context.MODE_PRIVATE)
                                        .getLong("last_get_native_task_success_time", -1L);
                            } else if (adType.equals("reward")) {
                                interval = System.currentTimeMillis() - wrapper.mContext
                                        .getSharedPreferences("sdk_preference", Context.MODE_PRIVATE)
                                        .getLong("last_get_reward_task_success_time", -1L);
                            } else if (adType.equals("smart")) {
                                interval = System.currentTimeMillis() - wrapper.mContext
                                        .getSharedPreferences("sdk_preference", Context.MODE_PRIVATE)
                                        .getLong("last_get_smart_task_success_time", -1L);
                            }
                            AdLog.debug("AdPreloadWrapper: ",
                                    "networktype: " + networkType + ", interval: " + interval);
                            // && binds tighter than ||, so this reads: (type 1 with wifi preload
                            // on and enough time passed) or (type 0 with mobile preload on and
                            // enough time passed). Example: on type 1 with mWifiPreloadInterval
                            // 3600000 and a last success 10 minutes ago, interval is 600000 and
                            // nothing loads.
                            if (networkType == 1 && wrapper.mWifiPreloadEnabled && interval >= wrapper.mWifiPreloadInterval
                                    || networkType == 0 && wrapper.mMobilePreloadEnabled
                                    && interval >= wrapper.mMobilePreloadInterval) {
                                AdLog.debug("AdPreloadWrapper: ", "handlePreloadBackgroundInternal");
                                if (adType.equals("appwall")) {
                                    AdLoader loader = AppwallAdLoader.getLoader(wrapper.mContext);
                                    // Each branch skips the load when getLoader returns null.
                                    if (loader != null) {
                                        loader.loadAd(null, false, true, null, 2);
                                    }
                                } else if (adType.equals("native")) {
                                    AdLoader loader = NativeAdLoader.getLoader(wrapper.mContext);
                                    if (loader != null) {
                                        loader.loadAd(null, false, true, null, 2);
                                    }
                                } else if (adType.equals("reward")) {
                                    Context context = wrapper.mContext;
                                    // Only the reward branch calls AdUtils.init before fetching
                                    // its loader.
                                    AdUtils.init(wrapper.mContext);
                                    AdLoader loader = RewardAdLoader.getLoader(context);
                                    if (loader != null) {
                                        loader.loadAd(null, false, true, null, 2);
                                    }
                                } else if (adType.equals("smart")) {
                                    AdLoader loader = SmartAdLoader.getLoader(wrapper.mContext);
                                    if (loader != null) {
                                        loader.loadAd(null, false, true, null, 2);
                                    }
                                }
                            }
                            // Runs whether or not a preload was due; control then continues into
                            // the next case, so reportGp also runs.
                            AdPreloadWrapper.getInstance(mContext.getApplicationContext()).reportNotice();
                            // fall through
                        }
                        case "anative.action.report.gp":
                            AdPreloadWrapper.getInstance(mContext.getApplicationContext()).reportGp();
                            break;
                        case "anative.action.report.notice":
                            AdPreloadWrapper.getInstance(mContext.getApplicationContext()).reportNotice();
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        AdLog.debug("AdPreloadService: ", "onCreate");
    }
}
