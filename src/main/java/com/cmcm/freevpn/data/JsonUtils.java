/*
 * Wraps Gson conversion in both directions, building a new Gson on each call and turning any
 * exception into a null result, so callers must check for null rather than catch exceptions.
 */
package com.cmcm.freevpn.data;

import com.google.gson.Gson;

public final class JsonUtils {
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return (new Gson()).fromJson(json, classOfT);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object src) {
        try {
            return (new Gson()).toJson(src);
        } catch (Exception e) {
            return null;
        }
    }
}
