/*
 * Keeps one process-wide list of config items and replaces it whole on reload, from a JSON file
 * under the app's files directory named by the config key. save writes fetched data to that file
 * and then reloads. reload also publishes the file's version to DeepCloudConfigVersion, and
 * getConfigs filters the current list by bucket. Readers take no lock: items is volatile and each
 * reload swaps in a new list, so a reader walks one complete snapshot while reload and save are
 * serialized on the instance lock.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;

import com.drarivik.cloudconfig.state.CloudConfigState;
import com.drarivik.cloudconfig.util.JsonFileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds this process's config items in memory, loaded from the data file that CloudConfigSyncer
 * writes (one file per config key, shared by all processes of the app).
 */
public final class DeepCloudConfigManager {
    private static final DeepCloudConfigManager instance = new DeepCloudConfigManager();

    /**
     * Starts empty, so getConfigs before any reload finds nothing; a published list is never
     * changed afterwards, only replaced.
     */
    private volatile List<DeepCloudConfigItem> items = Collections.emptyList();

    public static DeepCloudConfigManager getInstance() {
        return instance;
    }

    /**
     * The items of one bucket, in data-file order. Scope 0 means the module has not been set up
     * (CloudConfigReader.resetScope not yet called), so nothing is found.
     */
    public List<DeepCloudConfigItem> getConfigs(int scope, String bucket) {
        // A new list on every call, so callers can change what they get without touching items.
        List<DeepCloudConfigItem> result = new ArrayList<DeepCloudConfigItem>();
        if (scope == 0) {
            return result;
        }
        // The for-each reads the volatile field once, so a reload during the loop does not affect
        // this result.
        for (DeepCloudConfigItem item : items) {
            if (item.bucket.equals(bucket)) {
                result.add(item);
            }
        }
        return result;
    }

    /** Rereads the data file; a missing or broken file leaves no items. */
    public synchronized void reload() {
        List<DeepCloudConfigItem> loaded = new ArrayList<DeepCloudConfigItem>();
        String version = "";
        File file = getDataFile();
        // With no context or config key the file is null and is treated like a missing file: the
        // list becomes empty and the version becomes "".
        JSONObject data = file == null ? null : JsonFileUtil.readJsonFile(file.getPath());
        if (data != null) {
            version = data.optString("version", "");
            JSONArray array = data.optJSONArray("items");
            // A missing items array ends the loop at once, and non-object entries are skipped
            // rather than failing the whole load.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    loaded.add(new DeepCloudConfigItem(item.optString("bucket"), item.optString("content")));
                }
            }
        }
        // The new items are written before the version, so a reader that reads the version first
        // and then the items sees the items that match it.
        items = loaded;
        DeepCloudConfigVersion.getInstance().version = version;
    }

    /** Stores data as fetched ({"version":…,"items":[…]}) and loads it. */
    synchronized boolean save(JSONObject data) {
        File file = getDataFile();
        if (file == null) {
            return false;
        }
        // Creates the deepcloudconfig directory on the first save. reload runs whether or not the
        // write succeeded, so memory always matches whatever the file now holds.
        file.getParentFile().mkdirs();
        boolean written = JsonFileUtil.writeJsonFile(data, file);
        reload();
        return written;
    }

    /**
     * The path is rebuilt from CloudConfigState on every call; for example, config key "vpn" gives
     * <filesDir>/deepcloudconfig/vpn.json.
     */
    static File getDataFile() {
        Context context = CloudConfigState.getContext();
        if (context == null || CloudConfigState.getConfigKey() == null) {
            return null;
        }
        return new File(new File(context.getFilesDir(), "deepcloudconfig"), CloudConfigState.getConfigKey() + ".json");
    }
}
