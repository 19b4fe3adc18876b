/*
 * Static access point that gives callers the config key, channel, locale and device id of one
 * registered ConfigProvider; until a provider is set, each getter returns an empty string rather
 * than null.
 */
package com.drarivik.cloudconfig.facade;

/**
 * 云控模块对外门面接口
 */
public final class CloudConfigFacade {

    private static ConfigProvider provider = null;
    
    public static void setProvider(ConfigProvider provider) {
        // can set only once
        if (CloudConfigFacade.provider == null) {
            CloudConfigFacade.provider = provider;
        }
    }
    
    public static String getConfigKey() {
        return provider != null ? provider.getConfigKey() : "";
    }
    
    public static String getChannel() {
        return provider != null ? provider.getChannel() : "";
    }
    
    public static String getLocale() {
        return provider != null ? provider.getLocale() : "";
    }
    
    public static String getDeviceId() {
        return provider != null ? provider.getDeviceId() : "";
    }
}
