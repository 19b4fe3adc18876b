/*
 * Static reader for cloud config values stored as JSON items grouped by bucket, plus a
 * broadcast-driven refresh path. Typed getters resolve one item through findConfig using the
 * shared scope, parse its content and fall back to the caller's default on any failure.
 * registerReceiver2 installs one receiver; when the data-change broadcast arrives and config is
 * enabled, it reloads the config manager on the background thread after 300 ms and then notifies
 * every listener registered through addListener. Listener access and iteration are guarded by
 * lock.
 */
package com.taltezo.essential.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.taltezo.essential.EssentialImpl;
import com.taltezo.essential.base.ConfigFacade;
import com.taltezo.essential.base.DebugFlags;
import com.taltezo.essential.util.BackgroundThread;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigItem;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigManager;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigVersion;
import com.drarivik.cloudconfig.storage.CloudConfigPreferences;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public final class CloudConfigReader {

    /**
     * Switches later lookups from the initial scope 0 to scope 3; getters called earlier read
     * scope 0.
     */
    public static void resetScope() {
        scope = 3;
    }

    /**
     * Missing bucket, empty list, unparsable content or an absent key all end in the catch or the
     * null check, so the default is returned.
     */
    public static String getString(String bucket, String key, String defaultValue) {
        try {
            DeepCloudConfigItem config = findConfig(bucket, key);
            JSONObject jo = new JSONObject(config.content);
            String value = jo.optString(key, null);
            if (value != null) {
                defaultValue = value;
            }
        } catch (Exception e) {}
        return defaultValue;
    }

    /**
     * Only the exact text "0", ignoring case, gives false; any other present value, such as "1" or
     * "yes", gives true. A numeric 0 also reads as "0" through optString.
     */
    public static boolean getBoolean(String bucket, String key, boolean defaultValue) {
        try {
            DeepCloudConfigItem config = findConfig(bucket, key);
            JSONObject jo = new JSONObject(config.content);
            String value = jo.optString(key, null);
            if (value != null) {
                defaultValue = !value.equalsIgnoreCase("0");
            }
        } catch (Exception e) {}
        return defaultValue;
    }

    /**
     * optInt also accepts numeric strings such as "42"; a missing or non-numeric value keeps the
     * default.
     */
    public static int getInt(String bucket, String key, int defaultValue) {
        try {
            DeepCloudConfigItem config = findConfig(bucket, key);
            JSONObject jo = new JSONObject(config.content);
            defaultValue = jo.optInt(key, defaultValue);
        } catch (Exception e) {}
        return defaultValue;
    }

    public static long getLong(String bucket, String key, long defaultValue) {
        try {
            DeepCloudConfigItem config = findConfig(bucket, key);
            JSONObject jo = new JSONObject(config.content);
            defaultValue = jo.optLong(key, defaultValue);
        } catch (Exception e) {}
        return defaultValue;
    }

    /**
     * Throws instead of returning null so every getter falls into its catch and returns its
     * default.
     */
    private static DeepCloudConfigItem findConfig(String bucket, String key) throws Exception {
        List<DeepCloudConfigItem> list = DeepCloudConfigManager.getInstance().getConfigs(scope, bucket);
        DeepCloudConfigItem config = null;
        if (list == null) {
            throw new Exception("No config");
        } else if (list.size() <= 0) {
            throw new Exception("No config");
        } else if (list.size() > 1) {
            for (DeepCloudConfigItem c : list) {
                JSONObject jo = new JSONObject(c.content);
                if (jo.has(key)) {
                    config = c;
                    break;
                }
            }
            // No item has the key, so the first is used and the getter then finds nothing and
            // keeps its default.
            if (config == null) {
                config = list.get(0);
            }
        } else {
            config = list.get(0);
        }
        return config;
    }

    /**
     * Runs only while tracing is on.
     */
    public static void logVersion() {
        if (DebugFlags.tracing) {
            DeepCloudConfigVersion versionInfo = DeepCloudConfigVersion.getInstance();
            // Fills the shared version singleton from the stored local version when empty, so
            // later reads see that value too.
            if (TextUtils.isEmpty(versionInfo.version)) {
                versionInfo.version = CloudConfigPreferences.getInstance().getString("local_version", "");
            }
            String version = versionInfo.version;
            new StringBuilder("Cloud Version: ").append(version).append(" Proc: ").append(ConfigFacade.getProcessName());
            DebugFlags.flush();
        }
    }

    /**
     * Synchronized so concurrent calls cannot create two receivers; it does nothing unless tracing
     * or config is enabled.
     */
    public static synchronized void registerReceiver2() {
        if (!DebugFlags.tracing && !ConfigFacade.isEnabled()) {
            return;
        }

        try {
            // The null check makes registration happen at most once per process.
            if (receiver == null) {
                receiver = new DataChangeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.drarivik.krcmd.deepcloudconfig.CloudDataChangeReceiver.datachange");
                EssentialImpl.getApp().registerReceiver(receiver, filter);
            }
        } catch (Exception e) {}
    }

    /**
     * Handles only the data-change action; other actions are ignored.
     */
    private static final class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.drarivik.krcmd.deepcloudconfig.CloudDataChangeReceiver.datachange")) {
                if (DebugFlags.tracing) {
                    new StringBuilder("cube notify data changed (proc:").append(ConfigFacade.getProcessName())
                            .append(")");
                    DebugFlags.flush();
                    CloudConfigReader.logVersion();
                }
                // Tracing still logs when disabled, but no reload or notification happens.
                if (!ConfigFacade.isEnabled()) {
                    return;
                }

                // Reload and notification run on the shared background thread after a 300 ms delay
                // rather than on the broadcast thread.
                BackgroundThread.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeepCloudConfigManager.getInstance().reload();
                        CloudConfigReader.logVersion();
                        // Listeners run while holding lock and iterating the set directly, so
                        // onRefresh must not add or remove listeners.
                        synchronized (lock) {
                            if (listeners != null) {
                                for (RefreshListener listener : listeners) {
                                    listener.onRefresh();
                                }
                            }
                        }
                    }
                }, 300);
            }
        }
    }

    public static interface RefreshListener {
        void onRefresh();
    }

    /**
     * Creates the set on first use; null is ignored and a duplicate listener is stored once
     * because it is a HashSet.
     */
    public static void addListener(RefreshListener listener) {
        synchronized (lock) {
            if (listeners == null) {
                listeners = new HashSet<RefreshListener>();
            }
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    /**
     * A null listener or a set that was never created makes this a no-op.
     */
    public static void removeListener(RefreshListener listener) {
        synchronized (lock) {
            if (null != listeners && null != listener) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Null until the first addListener call; guarded by lock.
     */
    private static HashSet<RefreshListener> listeners;
    private static Object lock = new Object();
    private static DataChangeReceiver receiver;
    /**
     * Starts at 0; resetScope changes it to 3.
     */
    private static int scope = 0;
}
