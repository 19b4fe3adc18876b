/*
 * Static pass-through that hands bucket, key and default unchanged to CloudConfigReader.getString
 * and returns its result.
 */
package com.taltezo.essential.config;

import com.taltezo.essential.cloud.CloudConfigReader;

/** Reads a string cloud config value (see CloudConfigReader). */
public final class CubeCfgDataWrapper {
    public static String getCloudString(String bucket, String key, String defaultValue) {
        return CloudConfigReader.getString(bucket, key, defaultValue);
    }
}
