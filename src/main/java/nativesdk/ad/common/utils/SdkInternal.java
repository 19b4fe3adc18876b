/*
 * Static entry points for the SDK. initialize checks its arguments on the caller's thread, then
 * posts work to the main looper that starts a network task and an activity ad loader with the
 * application context. openMarket opens an activity found by class name, closeActivityAd passes a
 * close request to a stored callback, and a nested receiver handles two app wall actions.
 */
package nativesdk.ad.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.common.InitCallback;
import nativesdk.ad.common.task.NetworkTask;
import nativesdk.ad.common.modules.activityad.impl.ActivityAdCallback;
import nativesdk.ad.common.modules.activityad.impl.ActivityAdLoader;
import nativesdk.ad.common.modules.activityad.impl.ActivityAdManager;

public final class SdkInternal {

    /**
     * Initializes the SDK on the main thread.
     *
     * @param context  context used to obtain the application context
     * @param appKey   application key
     * @param callback callback passed to the activity ad loader
     */
    public static void initialize(final Context context, final String appKey, final InitCallback callback) {
        Log.d("native_ad", "!!! initialize version: 2.2.8.010514");
        // Fails on the calling thread before anything is posted, so a null context or empty key
        // never reaches the loaders.
        if (context == null || TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("!!!Wrong parameters, init failed. Please check your APP ID and network!");
        }
        // Posting means both tasks run later, even when called on the main thread; the exception
        // above is the only synchronous result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                new NetworkTask(context.getApplicationContext()).execute(new Void[0]);
                new ActivityAdLoader(context.getApplicationContext(), appKey, callback).load();
            }
        });
    }

    /**
     * Opens the market activity if an app key is set.
     *
     * @param context context used to start the activity
     */
    public static void openMarket(Context context) {
        Context context1 = context.getApplicationContext();
        String appkey = AdUtils.getAppKey(context1);
        // Without a stored app key nothing happens, not even the preference write.
        if (!TextUtils.isEmpty(appkey)) {
            context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE).edit().putBoolean("fragment_mode", false).apply();
            try {
                // Looking the class up by name means a missing activity ends in the catch below,
                // which only prints the stack trace.
                Class<?> clazz = Class.forName("nativesdk.ad.aw.activity.MarketActivity");
                Intent intent = new Intent(context, clazz);
                // NEW_TASK allows starting from a non-activity context such as the application
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeActivityAd(Context context) {
        // Does nothing when no callback is registered.
        ActivityAdCallback adInterf = ActivityAdManager.getCallback(context);
        if (adInterf != null) adInterf.close();
    }

    private static List<Object> appwallItems = new ArrayList<>();

    public static class AppwallActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these two actions are matched; any other action is ignored.
            switch (intent.getAction()) {
                case "anative.action.appwall_opened":
                    for (Object o : appwallItems) {
                    }
                    break;
                case "anative.action.appwall_closed":
                    for (Object o : appwallItems) {
                    }
                    break;
            }
        }
    }
}
