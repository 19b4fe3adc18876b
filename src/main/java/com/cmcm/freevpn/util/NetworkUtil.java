/*
 * Answers connectivity questions from ConnectivityManager and WifiManager, maps the active network
 * to a small integer code and a label, and times a single ping by running the system ping binary.
 * Most methods catch their own exceptions and fall back to a fixed value: false, 0, an empty or
 * null string, or unmeasuredLatency. getNetworkType calls isNetworkConnectedInternal with true as
 * the fallback, so a failure while reading per-type states counts as connected there, while
 * isNetworkConnected passes false. isConnected and getNetworkTypeName build on getNetworkType, and
 * pingLatency passes the process output to parsePingLatency.
 */
package com.cmcm.freevpn.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";
    /**
     * Sentinel for a latency that could not be measured. It is public and not final, so a change
     * made elsewhere alters what both ping methods return on failure.
     */
    public static float unmeasuredLatency = -126;

    public static boolean isWifiConnected(Context context) {
        return isWifiConnectedInternal(context);
    }

    // It's only true if WIFI is connecting or connected
    private static boolean isWifiConnectedInternal(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The manager is not null-checked. A null manager or a null NetworkInfo throws inside this
        // try and ends at false.
        try {
            NetworkInfo.State state = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                return true;
            }
        } catch (Throwable ignored) {

        }

        return false;
    }

    /**
     * @param context the context
     * @return If the network is connected
     */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkConnectedInternal(context, false);
    }

    /**
     * @param context                  context
     * @param checkElevatedPermissions value returned when reading the network state fails
     * @return whether this network is connected
     */
    private static boolean isNetworkConnectedInternal(Context context,
                                                      boolean checkElevatedPermissions) {
        //Try to check the network from the broadcast connection of the system using Intent
        if (MiuiUtils.isMiui()) {
            // Registering a null receiver for the sticky CONNECTIVITY_ACTION returns the last such
            // broadcast without registering anything. On MIUI its noConnectivity extra decides the
            // answer when present; otherwise the ConnectivityManager path below runs.
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            Intent networkStateIntent = null;
            try {
                networkStateIntent = context.registerReceiver(null, filter);
            } catch (SecurityException ignored) {
                //ignored
            }
            // Example: noConnectivity true returns false, and noConnectivity false returns true.
            if (networkStateIntent != null && networkStateIntent.hasExtra("noConnectivity")) {
                //noinspection SimplifiableIfStatement
                if (!networkStateIntent.getBooleanExtra("noConnectivity", false)) {
                    return true;
                }
                return false;
            }
        }
        if (context == null) {
            return false;
        }

        ConnectivityManager manager = null;
        try {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception ignored) {

        }

        if (manager == null) {
            return false;
        }

        try {
            // Mobile is tested first, then Wi-Fi, then the active network. For the first two,
            // CONNECTING already counts as connected.
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (info != null) {
                NetworkInfo.State state = info.getState();
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }

            info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }

            info = manager.getActiveNetworkInfo();
            if (info != null) {
                boolean result = info.isConnected();
                // The MIUI branch assigns true only when result is already true, so the value
                // returned is the same either way.
                if (MiuiUtils.isMiui()) {
                    if (result) {
                        result = true;
                    }
                }

                return result;
            }

            return false;

        } catch (Throwable ignored) {
            // Any throwable from the manager returns the caller's chosen fallback: false via
            // isNetworkConnected, true via getNetworkType.
            return checkElevatedPermissions;
        }
    }

    /**
     * Same result as isNetworkConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * Connected when there is an active network and the code is not 4 (disconnected), so an
     * unlisted subtype (0) still counts as connected.
     */
    public static boolean isConnected(Context context) {
        return getActiveNetwork(context) != null && getNetworkType(context) != 4;
    }

    /**
     * @param context the context
     * @return Network type: 0 unknown, 1 wifi, 2 3G, 3 2G, 4 disconnected, 5 4G
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = null;
        // Only a NullPointerException is caught, so a null context yields 0 (unknown) rather than
        // 4.
        try {
            manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (NullPointerException ignored) {
            //ignored
        }

        if (null == manager) {
            return 0;
        }

        NetworkInfo info;
        try {
            info = manager.getActiveNetworkInfo();
        } catch (Exception ignored) {
            info = null;
        }
        // Code 4 is returned unless there is an active NetworkInfo and the internal check, with a
        // true fallback, reports connected.
        if (info != null && isNetworkConnectedInternal(context, true)) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile subtypes are grouped by generation. Example: TYPE_MOBILE with
                    // NETWORK_TYPE_LTE returns 5, which getNetworkTypeName turns into "4G".
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            return 3;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return 2;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return 5;
                        // Unknown subtypes, and any subtype not listed above, fall to 0.
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            return 0;
                    }
                case ConnectivityManager.TYPE_WIFI:
                    return 1;
                // Any connection type other than mobile or Wi-Fi is reported as 0.
                default:
                    return 0;
            }
        } else {
            return 4;
        }
    }

    /**
     * @param context the context
     * @return the name of this network type
     */
    public static String getNetworkTypeName(Context context) {
        String nettype;
        // The cases mirror getNetworkType's codes; any other value reads as "unknown".
        switch (getNetworkType(context)) {
            case 3:
                nettype = "2G";
                break;
            case 2:
                nettype = "3G";
                break;
            case 5:
                nettype = "4G";
                break;
            case 1:
                nettype = "wifi";
                break;
            case 4:
                nettype = "disconnected";
                break;
            case 0:
            default:
                nettype = "unknown";
                break;
        }

        return nettype;
    }

    /**
     * @param context the context
     * @return If the connection is Wifi, get the Wifi's Ssid
     */
    public static String getWifiSsid(Context context) {
        String ssid;
        try {
            // There are three outcomes: "" when there is no connection info or the SSID is null,
            // null when the lookup throws (for example on a null context), and otherwise the SSID
            // string exactly as WifiManager returns it.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wifiManager.getConnectionInfo();
            if (wi == null) {
                ssid = "";
            } else {
                ssid = wi.getSSID();
                if (ssid == null) {
                    ssid = "";
                }
            }
        } catch (Exception ignored) {
            ssid = null;
        }

        return ssid;
    }

    /**
     * @param context Context
     * @return If the current client is connecting to the router connection
     */
    public static boolean isOnWifi(Context context) {
        if (context == null) {
            return false;
        }

        boolean result;
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();

            // Unlike isWifiConnected, CONNECTING does not count here. The active network must be
            // connected and of Wi-Fi type.
            result = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception ignore) {
            Log.d(TAG, "Failed to get the network info.", ignore);

            result = false;
        }

        return result;
    }

    /**
     * @param ip the IP to Ping
     * @return Ping IP's latency(ms)
     */
    public static float pingLatency(String ip) {
        float result = unmeasuredLatency;
        Process process = null;
        BufferedReader in = null;

        try {
            // One packet ("-c 1") with a wait of wt = 3 seconds, passed as "-W", so a silent host
            // ends the command quickly.
            int wt = 3;

            // The host is passed as a single argument so whitespace in it can't add arguments
            process = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", "1", "-W",
                    String.valueOf(wt), ip});

            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            char[] buffer = new char[4096];
            StringBuilder output = new StringBuilder();
            // Reads the ping output until the stream reports no more characters, which waits for
            // ping to finish writing.
            for (int len; (len = in.read(buffer)) > 0; ) {
                output.append(buffer, 0, len);
            }

            String temple = output.toString();

            // If parsing fails, parsePingLatency itself returns the sentinel. If exec or a read
            // throws, result keeps the sentinel it was given at the start.
            result = parsePingLatency(temple);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    //ignored
                }
            }

            // The process is handed to ProcessUtils in the finally block, so this also happens on
            // the exception path.
            ProcessUtils.releaseProcess(process);
        }
        return result;
    }

    private static float parsePingLatency(String input) {
        // Finds the first "= a/b/c/d ms" summary, where the fields are separated by slashes, and
        // takes field 2. Example: "rtt min/avg/max/mdev = 10.1/12.3/14.5/1.2 ms" yields "12.3",
        // parsed to 12.3f.
        Matcher matcher = Pattern.compile(
                ".*?=\\s([^\\/]*)\\/([^\\/]*)\\/([^\\/]*)\\/(.*?)\\sms", Pattern.CASE_INSENSITIVE
                        | Pattern.MULTILINE | Pattern.DOTALL).matcher(input);
        int index = 2;

        // With no match the string stays "", parseFloat throws, and the sentinel is returned.
        String result = "";
        if (matcher.find()) {
            result = matcher.group(index);
        }

        float latency;
        try {
            latency = Float.parseFloat(result);
        } catch (Exception ignored) {
            latency = unmeasuredLatency;
        }

        return latency;
    }

    /**
     * Returns null when the context is null, the service is missing, or getActiveNetworkInfo
     * throws.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        NetworkInfo activeNetwork = null;
        ConnectivityManager manager = null;
        try {
            manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (NullPointerException ignored) {
            //ignored
        }
        if (manager != null) {
            try {
                activeNetwork = manager.getActiveNetworkInfo();
            } catch (Exception ignored) {
                //ignored
            }
        }
        return activeNetwork;
    }
}
