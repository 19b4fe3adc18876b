/*
 * Process-wide holder of the loaded data's version; reload sets it, and DeepConfigLoader treats an
 * empty value as "no data stored yet".
 */
package com.drarivik.cloudconfig.deepcloudconfig;

/**
 * The version of the config data this process holds in memory ("" until data is loaded).
 */
public final class DeepCloudConfigVersion {
    private static final DeepCloudConfigVersion instance = new DeepCloudConfigVersion();

    public volatile String version = "";

    public static DeepCloudConfigVersion getInstance() {
        return instance;
    }
}
