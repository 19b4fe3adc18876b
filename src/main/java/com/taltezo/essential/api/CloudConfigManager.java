/*
 * Contract for registering info, change callbacks and a backing store, updating one bucket/key
 * entry's flags, and reloading.
 */
package com.taltezo.essential.api;

public interface CloudConfigManager {
    void registerInfo(CloudConfigInfo info);
    void addChangeCallback(ChangeCallback callback);
    void setStore(ConfigStore store);
    void updateConfig(String bucket, String key, boolean disabled, boolean debug);
    CloudConfigInfo getInfo();
    void reload();
}
