/*
 * Contract for cloud config identity values, readiness and enabled state, plus refresh.
 */
package com.taltezo.essential.api;

public interface CloudConfigInfo {
    boolean isEnabled();
    void refresh();
    boolean isReady();
    String getAppId();
    String getExtra();
    String getToken();
}
