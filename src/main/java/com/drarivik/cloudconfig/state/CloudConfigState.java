/*
 * Process-wide static holder for cloud-config state: the app id, the current config key, loading
 * and loaded flags, and an application Context. init records a finished config load, setContext
 * keeps the first Context it receives, and isNetworkAvailable asks ConnectivityManager whether an
 * active network exists.
 */
package com.drarivik.cloudconfig.state;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

public final class CloudConfigState {
    
    private static String configKey = null;
    private static boolean loading = false;
    private static boolean loaded = false;

    private static Context context = null;
    private static String appId = "";
    
    private static int retryCount = 0;
    private static boolean enabled = true;
    
    /**
     * The app id is taken only while the stored one is empty, so the first non-empty id wins. The
     * config key is replaced on every call, and the state is marked loaded and not loading.
     */
    public static void init(String appId, String configKey) {
        if (TextUtils.isEmpty(CloudConfigState.appId)) {
            CloudConfigState.appId = appId;
        }
        CloudConfigState.configKey = configKey;
        CloudConfigState.loading = false;
        CloudConfigState.loaded = true;
    }
    
    public static String getConfigKey() {
        return configKey;
    }
    
    public static boolean isLoading() {
        return loading;
    }

    public static boolean isLoaded() {
        return loaded;
    }
    
    private static volatile boolean initialized = true;
    
    public static void setContext(Context ctx) {
        // Only the first non-null Context is kept; later calls are ignored.
        if (context == null) {
            context = ctx;
        }
    }
    
    public static Context getContext() {
        return context;
    }
    
    public static String getAppId() {
        return appId;
    }
    
    private static volatile boolean updated = false;

    public static void markUpdated() {
        CloudConfigState.updated = true;
    }

    /**
     * Returns false for a null context, when no active available network is reported, or when the
     * lookup throws, for example without network-state permission.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvailable = false;
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()) {
                    isNetworkAvailable = true;
                }
            } catch (Exception e) {
                isNetworkAvailable = false;
            }
        }
        return isNetworkAvailable;
    }
}
