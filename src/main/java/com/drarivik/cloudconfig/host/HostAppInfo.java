/*
 * Adds product, package name and extra to ConfigProvider, so one host object supplies both its
 * identity and the sync request values.
 */
package com.drarivik.cloudconfig.host;

import com.drarivik.cloudconfig.facade.ConfigProvider;

/**
 * The host app as the cloud config module sees it: product, package, extra and channel.
 */
public interface HostAppInfo extends ConfigProvider {
    String getProduct();

    String getPackageName();

    String getExtra();
}
