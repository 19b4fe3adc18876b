/*
 * Reloads the stored data. If the resulting version is empty, it runs one sync on a separate
 * thread and waits at most 15 seconds for it before returning.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.text.TextUtils;

/**
 * Loads the stored config data into this process at start. A process that finds no data stored yet
 * (first start) fetches it first, so that what it reads at start already comes from the config
 * server and not from the callers' built-in defaults.
 */
public final class DeepConfigLoader {
    private static final DeepConfigLoader instance = new DeepConfigLoader();

    public static DeepConfigLoader getInstance() {
        return instance;
    }

    public void load() {
        DeepCloudConfigManager.getInstance().reload();
        // An empty version covers both a missing or unreadable file and a file without a version
        // field.
        if (TextUtils.isEmpty(DeepCloudConfigVersion.getInstance().version)) {
            // on its own thread (no network on the caller's, which may be the main thread), waited for
            Thread first = new Thread(new Runnable() {
                @Override
                public void run() {
                    CloudConfigSyncer.getInstance().sync();
                }
            }, "DeepConfigLoader");
            first.start();
            try {
                // The wait is capped at 15000 ms: if the sync takes longer, the caller goes on
                // with whatever is loaded while the thread keeps running.
                first.join(15000);
            } catch (InterruptedException e) {
            }
        }
    }
}
