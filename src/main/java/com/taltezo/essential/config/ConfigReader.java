package com.taltezo.essential.config;

import com.taltezo.essential.cloud.CloudConfigReader;

/** Reads a numeric cloud config value (see CloudConfigReader). */
public final class ConfigReader {
    public static long getValue(String bucket, String key, long defaultValue) {
        return CloudConfigReader.getLong(bucket, key, defaultValue);
    }
}
