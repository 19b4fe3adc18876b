/*
 * Stores and reads string-encoded preference values by key, choosing the path by process: in the
 * service process calls go straight to PrefStore, and elsewhere writes become an insert on
 * PrefProvider and reads become a getType call whose answer is the stored value. Typed setters
 * turn values into strings with String.valueOf, and typed getters parse them back, falling back to
 * a caller default when nothing is stored. Model objects are saved as their toString output and
 * read back with Gson, so that output must be JSON that Gson can parse into the same class. Most
 * remaining members pair a fixed key with one of these typed calls, and some also derive decisions
 * from stored timestamps and counters.
 */
package com.cmcm.freevpn.pref;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.ProcessNameHelper;
import com.cmcm.freevpn.advertise.provider.RewardAdHelper;
import com.cmcm.freevpn.cloud.model.OvpnRegionList;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.server.ConnectStats;
import com.cmcm.freevpn.util.DateUtils2;
import com.taltezo.essential.cloud.CloudConfigReader;
import com.taltezo.essential.util.LazyValue;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper that reads and writes preferences, directly in the provider's process
 * or through {@link PrefProvider} elsewhere.
 */

public final class PrefHelper {
    /**
     * Builds the one shared instance on the first get call and returns that same instance
     * afterwards.
     */
    private static LazyValue<PrefHelper> instanceHolder = new LazyValue<PrefHelper>() {
        @Override
        protected final PrefHelper create() {
            return new PrefHelper();
        }
    };

    public static final String nullString = null;

    /**
     * The resolver is taken when the instance is built, so the application instance must already
     * exist before the first getInstance or getIns call.
     */
    private final ContentResolver resolver = FreeVPNApplication.getInstance().getContentResolver();

    private PrefHelper() {
    }

    public static PrefHelper getInstance() {
        return instanceHolder.get();
    }

    /** The name Kotlin callers use (as FreeVPNPref). */
    public static PrefHelper getIns() {
        return instanceHolder.get();
    }




    public final void putString(String key, String newValue) {
        writeValue(key, newValue);
    }

    /**
     * An empty stored string is treated like a missing one: a stored "" with default "x" returns
     * "x".
     */
    public final String getString(String key, String defaultString) {
        String value = readValue(key);
        return !TextUtils.isEmpty(value) ? value : defaultString;
    }

    public final void putBoolean(String key, boolean newValue) {
        writeValue(key, String.valueOf(newValue));
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so a stored "1" or "yes"
     * reads as false rather than as the default.
     */
    public final boolean getBoolean(String key, boolean defValue) {
        boolean result = defValue;
        String value = readValue(key);
        if (!TextUtils.isEmpty(value)) {
            result = Boolean.parseBoolean(value);
        }
        return result;
    }

    /**
     * Synchronized on the instance, so writes from one process are serialized; any exception from
     * the provider call is swallowed and that write is lost without notice.
     */
    public final synchronized void writeValue(String key, String value) {
        if (ProcessNameHelper.checkServiceProcess()) {
            PrefStore.getInstance().putString(key, value);
        } else {
            ContentValues values = new ContentValues();
            values.put(PrefStore.PREF_COLUMN_KEY, key);
            values.put(PrefStore.PREF_COLUMN_VALUE, value);

            try {
                // The provider client is acquired before the first insert so that later resolver
                // calls can reach the already-acquired provider.
                initProviderClient(PrefProvider.CONTENT_URI);
                resolver.insert(PrefProvider.CONTENT_URI, values);
            } catch (Exception e) {
                // Do Nothing
            }
        }
    }

    private static final Object providerLock = new Object();
    /**
     * Set to true before the acquire attempt, so the acquire is tried at most once per process,
     * even if it fails.
     */
    private static boolean needApplyCompat = false;
    /**
     * Holds the client acquired for the first URI passed in, for the lifetime of the process.
     */
    private static ContentProviderClient providerClient = null;



    /**
     * Guarded by a static lock because the flag and the client are shared by all callers in the
     * process; the two caught errors cover platforms whose resolver lacks this method or a
     * matching signature.
     */
    private void initProviderClient(Uri uri) {
        synchronized (providerLock) {
            if (!needApplyCompat) {
                needApplyCompat = true;
                try {
                    providerClient = resolver.
                            acquireContentProviderClient(uri);
                } catch (NoSuchMethodError e1) {

                } catch (IncompatibleClassChangeError e2) {

                }
            }
        }
    }


    /**
     * The key becomes the last path segment of the provider URI, and the provider answers getType
     * with that key's stored value; any failure gives null, which callers treat as missing.
     */
    private synchronized String readValue(String key) {
        String result = null;
        if (ProcessNameHelper.checkServiceProcess()) {
            result = PrefStore.getInstance().getString(key);
        } else {
            try {
                Uri uri = Uri.withAppendedPath(
                        PrefProvider.CONTENT_URI, key);

                // Compat
                initProviderClient(uri);

                result = resolver.getType(uri);
            } catch (Exception e) {
                result =  null;
            }
        }
        return result;
    }

    public final void putInt(String key, int newValue) {
        writeValue(key, String.valueOf(newValue));
    }

    /**
     * A null value keeps the default, and an unparseable value such as "" or "abc" also falls back
     * to it because the parse exception is caught.
     */
    public final int getInt(String key, int defValue) {
        int result = defValue;
        String value = readValue(key);
        try {
            if (value != null) {
                result = Integer.valueOf(value);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public final void putLong(String key, long newValue) {
        writeValue(key, String.valueOf(newValue));
    }

    public final long getLong(String key, long defValue) {
        long result = defValue;
        String value = readValue(key);
        if (value != null) {
            result = Long.valueOf(value);
        }
        return result;
    }

    public final void putFloat(String key, float newValue) {
        writeValue(key, String.valueOf(newValue));
    }

    public final float getFloat(String key, float defValue) {
        float result = defValue;
        String value = readValue(key);
        if (value != null) {
            result = Float.valueOf(value);
        }
        return result;
    }

    /**
     * The passed object is changed in place before it is saved, so the caller also sees the reset
     * streak.
     */
    public final void setUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            final String NEW_KEY = "free_vpn_user_info_v2";

            // Keep the sign-in streak only if the last sign-in was yesterday or today
            Date lastSignDate = DateUtils2.parseDate(userInfo.getLastSigninDate());
            // The offset 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, so this check is true when
            // the last sign-in falls on the same day as this moment yesterday.
            boolean lastSignDateCorrect = lastSignDate != null
                    && !DateUtils2.isDifferentDay(lastSignDate, new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24));

            boolean checkResult = lastSignDateCorrect;

            if (!checkResult) {
                checkResult = DateUtils2.isToday(lastSignDate);
            }

            if (!checkResult) {
                // Reached only when the last sign-in was neither yesterday nor today; for example,
                // a sign-in three days ago resets the day count to 0.
                userInfo.setSigninDays(0);
            }

            writeValue(NEW_KEY, userInfo.toString());
        }
    }
    /**
     * Calendar.MONTH counts from 0, hence the + 1; the fields are zero-padded to 4, 2 and 2
     * digits, so January becomes "01" inside an eight-character year-month-day string.
     */
    public static String formatDate(Calendar date) {
        return String.format("%04d%02d%02d", date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Returns null when nothing is stored or when Gson throws while parsing.
     */
    public final UserInfo getUserInfo() {
        String json = getString("free_vpn_user_info_v2", "");

        UserInfo userInfo = null;
        if (!TextUtils.isEmpty(json)) {
            final Gson gson = new Gson();
            try {
                userInfo = gson.fromJson(json, UserInfo.class);
            } catch (Throwable t) {
            }
        }
        return userInfo;
    }




    public final void setToken(Token token) {
        if (token != null) {
            writeValue("free_vpn_login_token", token.toString());
        }
    }

    /**
     * The stored string goes to Gson without an emptiness check or a try block, so any Gson
     * exception reaches the caller.
     */
    public final Token getToken() {
        String json = getString("free_vpn_login_token", "");

        final Gson gson = new Gson();
        return gson.fromJson(json, Token.class);
    }


    public final void setRegionList(OvpnRegionList regionList) {
        if (regionList != null) {
            writeValue("free_vpn_region_list_v3", regionList.toString());
        }
    }

    /**
     * Returns null when nothing is stored; Gson parse exceptions are not caught here.
     */
    public final OvpnRegionList getRegionList() {
        String json = getString("free_vpn_region_list_v3", "");

        OvpnRegionList regionList = null;
        if (!TextUtils.isEmpty(json)) {
            final Gson gson = new Gson();
            regionList = gson.fromJson(json, OvpnRegionList.class);
        }
        return regionList;
    }

    public final void setRegionProfile(String profile) {
        writeValue("REGION_PROFILE_CURRENT", profile);
    }

    public final String getRegionProfile() {
        return getString("REGION_PROFILE_CURRENT", "");
    }

    public final int getCreditEachScore() {
        final String KEY = "GET_CREDIT_EACH_SCORE";
        return getInt(KEY, 0);
    }



    public final String getGoogleChannel() {
        return getString("gp_channel", "UNKNOWN");
    }

    public final void setCountDownTime(int countDown) {
        final String KEY = "COUNT_DOWN_TIME";
        putInt(KEY, countDown);
        // Besides storing the value, posts it to the reward helper's LiveData so its observers get
        // the new countdown; postValue may be called from any thread.
        RewardAdHelper.getBoostLiveData().postValue(countDown);
    }



    public static Long getLastDailyDialogShowTime() {
        final String KEY =  "LAST_DAILY_DIALOG_SHOW_TIME";
        return getInstance().getLong(KEY, 0);

    }


    public static void setLastDailyDialogShowTime(Long time) {
        final String KEY =  "LAST_DAILY_DIALOG_SHOW_TIME";
        getInstance().putLong(KEY, time);

    }


    public static Long getLastTaskItemActEnterTime() {
        final String KEY =  "LAST_TASKITEM_ACT_ENTER_TIME";
        return getInstance().getLong(KEY, 0);
    }


    public static void setLastTaskItemActEnterTime(Long time) {
        final String KEY =  "LAST_TASKITEM_ACT_ENTER_TIME";
        getInstance().putLong(KEY, time);
    }

    public static boolean getInviteFriendDialogShowFlag() {
        final String KEY = "INVITE_FRIEND_DIALOG_SHOW_FLAG";
        return getInstance().getBoolean(KEY, false);
    }

    public static void setInviteFriendDialogShowFlag(boolean flag) {
        final String KEY = "INVITE_FRIEND_DIALOG_SHOW_FLAG";
        getInstance().putBoolean(KEY, flag);
    }

    public static boolean getFirstAdTaskVisible() {
        final String KEY = "FIRST_AD_TASK_VISIBILITY";
        return getInstance().getBoolean(KEY, false);
    }

    public void markFirstAdTaskVisible() {
        final String KEY = "FIRST_AD_TASK_VISIBILITY";
        getInstance().putBoolean(KEY, true);
    }

    public static void setMainUiIsLeft(boolean isLeft) {
        final String KEY = "MAIN_UI_IS_LEFT";
        getInstance().putBoolean(KEY, isLeft);
    }

    public static void setVpnAbnormalDisconnectTime(long time) {
        final String KEY = "vpn_abnormal_disconnect_time";
        getInstance().putLong(KEY, time);
    }

    public static void setVpnAbnormalDisconnectDlgShowTime(long time) {
        final String KEY = "vpn_abnormal_disconnect_dlg_show_time";
        getInstance().putLong(KEY, time);
    }

    /**
     * Both windows are 3,600,000 ms, one hour, and a stored 0 means never recorded; for example, a
     * disconnect 10 minutes ago with no dialog yet gives true, while a dialog shown 20 minutes ago
     * gives false whatever the disconnect time.
     */
    public static boolean shouldShowAbnormalDisconnectDialog() {
        final String REC_DLG_SHOW_TIME = "vpn_abnormal_disconnect_dlg_show_time";
        long showTime = getInstance().getLong(REC_DLG_SHOW_TIME, 0);
        if (showTime != 0
                && System.currentTimeMillis() - showTime < 3600000L
                ) {
            return false;
        }

        final String REC_DISCONNECT_TIME = "vpn_abnormal_disconnect_time";
        long disconnectTime = getInstance().getLong(REC_DISCONNECT_TIME, 0);
        return disconnectTime != 0
                && System.currentTimeMillis() - disconnectTime < 3600000L;
    }

    public static boolean isMainUiLeft() {
        final String KEY = "MAIN_UI_IS_LEFT";
        return getInstance().getBoolean(KEY, true);
    }

    public static boolean shouldShowBlockFridayBanner() {
        final String KEY = "show_block_friday_banner";
        // The cloud value must be above 0 to show the banner, and the default of 1 means it shows
        // when the cloud gives no value.
        return CloudConfigReader.getInt("cm_vpn", KEY, 1) > 0;
    }

    public static int getShopPullNotiDailyMaxShowCount() {
        return CloudConfigReader.getInt("cm_vpn", "shop_pull_noti_daily_max_show_count", 3);
    }



    /**
     * Falls back to a fresh ConnectStats when nothing is stored or when Gson throws while parsing.
     */
    public final ConnectStats getConnectStats() {
        final String KEY = "connect_stats";
        String json = getString(KEY, "");

        ConnectStats connectStats;
        if (!TextUtils.isEmpty(json)) {
            final Gson gson = new Gson();
            try {
                connectStats = gson.fromJson(json, ConnectStats.class);
            } catch (Exception e) {
                connectStats = new ConnectStats();
            }
        } else {
            connectStats = new ConnectStats();
        }
        return connectStats;
    }

    public final void setConnectStats(ConnectStats stats) {
        if (stats != null) {
            writeValue("connect_stats", stats.toString());
        }
    }

    public final String getVpnServerVirtualIp() {
        final String KEY = "vpn_server_virtual_ip";
        return getString(KEY, "");
    }

    public final void setMaindataReportDate(String date) {
        final String KEY = "cmvpn_maindata_report_date";
        writeValue(KEY, date);
    }

    public final String getMaindataReportDate() {
        final String KEY = "cmvpn_maindata_report_date";
        return getString(KEY, "");
    }

    /**
     * Stores the new state first, then counts only a connected-to-disconnected change; every other
     * change returns 0.
     */
    public final int recordVpnConnectionChange(boolean isConnected) {
        final String REC_IS_VPN_CONNECTED = "is_vpn_connected";
        final String VPN_DISCONNECT_COUNT = "vpn_disconnect_count";

        boolean wasConnected = getBoolean(REC_IS_VPN_CONNECTED, false);
        putBoolean(REC_IS_VPN_CONNECTED, isConnected);

        int disconnectCount = 0;
        if (wasConnected && !isConnected) {
            disconnectCount = getInt(VPN_DISCONNECT_COUNT, 0) + 1;

            // The stored count stops at 3, so from the fourth disconnect onward it stays 3 and
            // each later disconnect returns 4.
            if (disconnectCount <= 3) {
                putInt(VPN_DISCONNECT_COUNT, disconnectCount);
            }
        }
        return disconnectCount;
    }

    public final void setEasyConnectEnabled(boolean enabled) {
        final String EASY_CONNECT_ENABLED = "is_easy_connect_enabled";
        putBoolean(EASY_CONNECT_ENABLED, enabled);

        // The "ever enabled" flag is sticky: turning the feature off later leaves it true.
        if (enabled) {
            final String EVER_TURNED_ON_EASY_CONNECT = "is_easy_connect_enabled_before";
            putBoolean(EVER_TURNED_ON_EASY_CONNECT, true);
        }
    }

    public final boolean isEasyConnectEnabled() {
        return getBoolean("is_easy_connect_enabled", false);
    }

    public final boolean isEasyConnectEnabledBefore() {
        final String EVER_TURNED_ON_EASY_CONNECT = "is_easy_connect_enabled_before";
        return getBoolean(EVER_TURNED_ON_EASY_CONNECT, false);
    }


    public final String getVpnInstallChannel() {
        final String KEY = "vpn_install_channel";
        return getString(KEY, "");
    }


    /**
     * With no stored time it returns true; otherwise DateUtils2.isLaterDay compares the last show
     * time with now.
     */
    public final boolean shouldShowRewardAdRedPoint() {
        final String KEY = "reward_ad_red_point_show_time";
        long lastShowTime = getLong(KEY, 0);
        if (lastShowTime == 0) {
            return true;
        }
        return DateUtils2.isLaterDay(new Date(lastShowTime), new Date(System.currentTimeMillis()));
    }


    public final boolean isBypassVpnSwitch(boolean defValue) {
        final String KEY = "bypass_vpn_switch";
        return getBoolean(KEY, defValue);
    }

    public final void setBypassVpnSwitch(boolean check) {
        final String KEY = "bypass_vpn_switch";
        putBoolean(KEY, check);
    }

    public final String getByPassVpnList() {
        final String KEY = "by_pass_vpn_list";
        return getString(KEY, "");
    }

    public final void setByPassVpnList(String list) {
        final String KEY = "by_pass_vpn_list";
        writeValue(KEY, list);
    }

    /** Names other callers use for the two members above and for the switches below. */
    public final String getByPassVPNAppList() {
        return getByPassVpnList();
    }

    public final void setByPassVPNAppList(String list) {
        setByPassVpnList(list);
    }

    public final void setBypassVpnEnabled(boolean check) {
        setBypassVpnSwitch(check);
    }

    public final void setAutoConnectSwitchOn(boolean isOn) {
        setAutoConnectSwitch(isOn);
    }

    /** Records when points were last gained from the cloud (the task page's reward). */
    public static void markCreditGained() {
        // Stores the current time in milliseconds under its own key.
        getInstance().putLong("credit_gained_time", System.currentTimeMillis());
    }


    public final boolean isAutoConnectSwitchOn() {
        final String KEY = "auto_connect_switch";
        return getBoolean(KEY, false);
    }

    public final void setAutoConnectSwitch(boolean isOn) {
        final String KEY = "auto_connect_switch";
        putBoolean(KEY, isOn);

        // Turning the switch off leaves a sticky "resigned" flag that turning it on again does not
        // clear.
        if (!isOn) {
            final String RESIGNED = "auto_connect_resigned";
            putBoolean(RESIGNED, true);
        }
    }

    public final boolean isAutoConnectResigned() {
        final String RESIGNED = "auto_connect_resigned";
        return getBoolean(RESIGNED, false);
    }


    public final String getAutoConnEnabledList() {
        final String KEY = "auto_conn_enabled_list";
        return getString(KEY, "");
    }

    public final void recordAutoconnectCardClickTime() {
        final String CLICK_TIME = "autoconnect_card_click_time";
        putLong(CLICK_TIME, System.currentTimeMillis());

    }

    public final void incrementAutoconnectCardClickCount() {
        final String CLICK_COUNT = "autoconnect_card_click_count";
        // The count is read and written as two separate provider calls.
        int count = getInt(CLICK_COUNT, 0);
        putInt(CLICK_COUNT, count + 1);
    }

    public final void setAutoConnEnabledList(String connList) {
        final String KEY = "auto_conn_enabled_list";
        writeValue(KEY, connList);
    }

    public final boolean isFirstEnterAutoConnList() {
        final String KEY = "first_enter_auto_conn_list";
        // Stays true until markFirstEnterAutoConnListDone stores false.
        return getBoolean(KEY, true);
    }

    public final void markFirstEnterAutoConnListDone() {
        final String KEY = "first_enter_auto_conn_list";
        putBoolean(KEY, false);
    }



    public final boolean isShadowsocksEnabled() {
        final String KEY = "enable_shadowsocks";
        final boolean defaultValue = false;
        return getBoolean(KEY, defaultValue);
    }

    public final boolean isUseOpenvpn() {
        final String KEY = "use_openvpn";
        final boolean defaultValue = false;
        return getBoolean(KEY, defaultValue);
    }

    public final boolean isPolicyGdprEnabled() {
        final String KEY = "policy_gdpr_enable";
        return getBoolean(KEY, false);
    }

    public final void setPolicyGdprEnabled(boolean enable) {
        final String KEY = "policy_gdpr_enable";
        putBoolean(KEY, enable);

        // Only enabling raises the counter, so it counts how many times the policy was turned on:
        // the second enable stores 2.
        if (enable) {
            final String COUNT_KEY = "policy_gdpr_enable_count";
            int count = getInt(COUNT_KEY, 0);
            putInt(COUNT_KEY, count + 1);
        }
    }
}
