/*
 * Reads string and long system properties by reflection on android.os.SystemProperties.get. Any
 * missing class or method, or any failed call, falls back to the caller's default. getString and
 * getLong both route through get.
 */
package com.cmcm.freevpn.util;

import java.lang.reflect.Method;

/**
 * Reads system properties (android.os.SystemProperties, by reflection); the default when a
 * property is not set or cannot be read.
 */
public final class ConfigReader {
    private ConfigReader() {
    }

    public static String get(String key, String def) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, def);
            // A null result from the reflected call also yields the default.
            return value != null ? (String) value : def;
        } catch (Throwable t) {
            return def;
        }
    }

    public static String getString(String key, String def) {
        return get(key, def);
    }

    public static long getLong(String key, long def) {
        // A null default makes an unreadable property come back as null. Null, empty or unparsable
        // text all give def, and the text is trimmed first, so " 42 " parses to 42.
        String value = get(key, null);
        if (value == null || value.length() == 0) {
            return def;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
