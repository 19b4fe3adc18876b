/*
 * Values the host app supplies to the sync request. Only the channel must be implemented; key,
 * locale and device id default to the module state, the JVM default locale and the Android ID.
 */
package com.drarivik.cloudconfig.facade;

import com.drarivik.cloudconfig.state.CloudConfigState;
import com.drarivik.util.AndroidIdUtil;

import java.util.Locale;

/**
 * What the cloud config module asks of its host app; the sync request carries these values.
 */
public interface ConfigProvider {
    String getChannel();

    default String getConfigKey() {
        return CloudConfigState.getConfigKey();
    }

    default String getLocale() {
        return Locale.getDefault().toString();
    }

    default String getDeviceId() {
        String id = AndroidIdUtil.getAndroidId();
        // A missing Android ID is sent as "" rather than null.
        return id == null ? "" : id;
    }
}
