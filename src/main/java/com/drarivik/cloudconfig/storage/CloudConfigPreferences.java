/*
 * Reads and writes strings in the private deep_cloud_config SharedPreferences, fetched anew from
 * CloudConfigState's context on every call. With no context yet, reads return the given default
 * and writes are dropped silently.
 */
package com.drarivik.cloudconfig.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.cloudconfig.state.CloudConfigState;

/**
 * The cloud config module's own small settings, such as "local_version" (the version of the
 * config data stored on this device).
 */
public final class CloudConfigPreferences {
    private static final CloudConfigPreferences instance = new CloudConfigPreferences();

    public static CloudConfigPreferences getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = CloudConfigState.getContext();
        return context == null ? null : context.getSharedPreferences("deep_cloud_config", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // commit writes synchronously, so the value is on disk when putString returns, at the
            // cost of blocking the calling thread.
            prefs.edit().putString(key, value).commit();
        }
    }
}
