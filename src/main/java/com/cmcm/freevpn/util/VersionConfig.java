/*
 * Holds a single lazily created instance, built by LazyValue on the first getInstance call. The
 * instance has a public version string that starts empty and a cache entry whose value, key and
 * timestamp also start empty or zero.
 */
package com.cmcm.freevpn.util;

import com.taltezo.essential.util.LazyValue;

public final class VersionConfig {
    private static LazyValue<VersionConfig> instanceProvider = new LazyValue<VersionConfig>() {
        @Override
        public final VersionConfig create() {
            return new VersionConfig();
        }
    };


    CacheEntry state = new CacheEntry("");
    public String version = "";

    public static VersionConfig getInstance() {
        return instanceProvider.get();
    }

    /**
     * 14 * 60 * 60 * 1000 is 50,400,000 ms, which is 14 hours.
     */
    private static long cacheDurationMs = 14 * 60 * 60 * 1000;
    private static long lastUpdateMs = 0;

    private static final class CacheEntry {
        private static long DEFAULT_TTL_MS = 14 * 60 * 60 * 1000;
        private String value;
        private long timestamp;
        private String key;

        public CacheEntry(String key) {
            value = "";
            timestamp = 0L;

            this.key = "";
            this.key = key;
        }

    }
}
