/*
 * Immutable pair of a bucket name and its raw content string; reload builds one from each object
 * in the data file's items array, with absent fields read as empty strings.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

/**
 * One config item: a bucket (such as "cm_vpn") and its content, a JSON object of key/value pairs.
 */
public class DeepCloudConfigItem {
    public final String bucket;
    public final String content;

    public DeepCloudConfigItem(String bucket, String content) {
        this.bucket = bucket;
        this.content = content;
    }
}
