package com.taltezo.essential.cloud;

/** Reads a string cloud config value (see CloudConfigReader). */
public final class CloudConfig {
    public static String getString(String bucket, String key, String defaultValue) {
        return CloudConfigReader.getString(bucket, key, defaultValue);
    }
}
