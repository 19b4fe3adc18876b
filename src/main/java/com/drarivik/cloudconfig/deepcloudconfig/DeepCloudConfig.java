/*
 * A process-wide singleton whose public fields are set by its owner before start; start posts one
 * sync to the background thread. query and queryList read from DeepCloudConfigManager. queryList
 * copies each item into a Parcelable CloudConfigItem so it can be returned through
 * ICloudConfigService.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;

import com.taltezo.essential.util.BackgroundThread;

import java.util.ArrayList;
import java.util.List;

/**
 * The config engine of the process that syncs (the service process): it knows the product key
 * sent to the server, starts the sync, and answers ICloudConfigService queries.
 */
public final class DeepCloudConfig {
    private static final DeepCloudConfig instance = new DeepCloudConfig();

    public Context context;
    public String prefix = "";
    public String suffix = "";
    public String productKey;
    /**
     * Volatile, so a start call on another thread sees the flag once setup has set it.
     */
    public volatile boolean initialized = false;

    public static DeepCloudConfig getInstance() {
        return instance;
    }

    /** Syncs once on the background thread; does nothing before the product key is set. */
    public void start() {
        // Returns without queueing, so a start made before setup never syncs until start is called
        // again.
        if (!initialized) {
            return;
        }
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                CloudConfigSyncer.getInstance().sync();
            }
        });
    }

    /** The content of the first item of the bucket, or null. */
    public String query(int scope, String bucket) {
        List<DeepCloudConfigItem> items = DeepCloudConfigManager.getInstance().getConfigs(scope, bucket);
        // Example: a bucket with items [a, b] returns a's content, and an empty bucket returns
        // null.
        return items.isEmpty() ? null : items.get(0).content;
    }

    public List<CloudConfigItem> queryList(int scope, String bucket) {
        List<CloudConfigItem> result = new ArrayList<CloudConfigItem>();
        for (DeepCloudConfigItem item : DeepCloudConfigManager.getInstance().getConfigs(scope, bucket)) {
            // Each item is copied into the Parcelable type so the list can cross process
            // boundaries.
            result.add(new CloudConfigItem(item.bucket, item.content));
        }
        return result;
    }
}
