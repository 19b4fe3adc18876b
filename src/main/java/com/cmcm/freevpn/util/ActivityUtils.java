package com.cmcm.freevpn.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityUtils {

    private static final String TAG = ActivityUtils.class.getSimpleName();

    /**
     * Never throws. Every exception from the launch, including no matching activity or a refused
     * launch, is turned into a false result.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        boolean isSuccess = true;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException |
                SecurityException |
                NullPointerException |
                IllegalStateException e) {
            isSuccess = false;
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 尝试用应用市场打开intent，失败时不指定包名再次打开
     */
    public static boolean startMarketOrFallback(Context context, Intent intent) {

        // The copy is taken before setPackage, so the fallback keeps whatever package the caller
        // set. Without this it would also be pinned to the store.
        Intent fallbackIntent = new Intent(intent);

        intent.setPackage("com.android.vending");
        // The fallback is tried only when the store launch fails. The caller's intent is left with
        // the store package set.
        return startActivitySafely(context, intent) || startActivitySafely(context, fallbackIntent);
    }

    /**
     * True only if startActivityForResult returned without throwing. Any exception gives false.
     */
    public static boolean startActivityForResultSafely(Activity activity, Intent intent,
                                                       int requestCode) {
        boolean isSecure = false;
        try {
            activity.startActivityForResult(intent, requestCode);
            isSecure = true;
        } catch (Exception e) {
            // do not handle this exception
        }
        return isSecure;
    }

    /**
     * Returns "" if the lookup throws.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // do nothing
        }
        return androidId;
    }

    public static void sendCloseSystemDialogs(Context context) {
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 检测高危设备
     */
    public static boolean isRiskyDevice() {
        // True on any of the three listed MIUI versions or on a Huawei flagship, as MiuiUtils and
        // DeviceUtils report them.
        return MiuiUtils.isMiuiV6()
                || MiuiUtils.isMiuiV7()
                || MiuiUtils.isMiuiV8()
                || DeviceUtils.isHuaweiFlagship();
    }

    /**
     * 将JSONObject 转换为Map
     *
     * @param json JSONObject
     * @return Map
     * @throws JSONException
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<>();

        // Input equal to JSONObject.NULL yields an empty mutable HashMap instead of being walked.
        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Nested objects become Maps and nested arrays become Lists, at any depth. Other values,
     * including JSONObject.NULL entries, are stored as get returns them.
     */
    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            // Keys are lowercased in the default locale. Keys that differ only in case collide and
            // the one iterated last wins, e.g. "Id" and "ID" leave a single "id".
            map.put(key.toLowerCase(), value);
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
}
