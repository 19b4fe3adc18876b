/*
 * Supplies host app identity to the cloud config library. Product and channel are forwarded from
 * ConfigFacade at each call, the package name is a fixed string, and extra is always empty.
 */
package com.taltezo.essential.cloud;

import com.taltezo.essential.base.ConfigFacade;
import com.drarivik.cloudconfig.host.HostAppInfo;

public final class AppCloudConfigInfo implements HostAppInfo {
    @Override
    public String getProduct() {
        return ConfigFacade.getProduct();
    }

    @Override
    public String getPackageName() {
        return "com.cmcm.freevpn";
    }

    @Override
    public String getExtra() {
        return "";
    }

    @Override
    public String getChannel() {
        return ConfigFacade.getChannel();
    }
}
