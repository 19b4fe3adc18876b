package com.taltezo.essential.c;

import com.taltezo.essential.cloud.CloudConfigReader;

/** Reads an int cloud config value (see CloudConfigReader). */
public final class ConfigReader {
    public static int getInt(String bucket, String key, int defaultValue) {
        return CloudConfigReader.getInt(bucket, key, defaultValue);
    }
}
