/*
 * Parses the install referrer broadcast into key/value pairs. It stores the install channel from
 * utm_source and the utm_content value in preferences, and sends a new-user event the first time a
 * referrer arrives. The "pref_key_install_time" preference marks the first run: it is 0 until this
 * receiver stores the current time, and later broadcasts send no further new-user event.
 */
package com.cmcm.freevpn.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.NewUserEvent;
import com.drarivik.common.kinfoc.KInfocClient;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the referrer information.
 */
public class InstallReferrerReceiver extends CmsBaseReceiver {

    /**
     * Kept across calls on the same receiver instance. It is cleared only when a referrer is
     * empty, and later pairs overwrite earlier ones with the same key.
     */
    final Map<String, String> referrerParams;

    public InstallReferrerReceiver() {
        referrerParams = new HashMap<String, String>();
    }

    @Override
    public final void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        boolean isR = TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER");
        try {
            if (isR) {
                final String referrer = intent.getStringExtra("referrer");
                if (TextUtils.isEmpty(referrer)) {
                    referrerParams.clear();
                    return;
                }
                // The whole string is decoded before splitting; a malformed escape throws, and the
                // catch below logs it.
                final String utf8Referrer = URLDecoder.decode(referrer, "UTF-8");
                String[] paramsSeparatedArray = utf8Referrer.split("&");
                for (String key_valuePair : paramsSeparatedArray) {
                    // A pair with no value after '=' is skipped.
                    String[] key_value = key_valuePair.split("=");
                    if (key_value.length < 2) {
                        continue;
                    }
                    // For "utm_source=google&utm_content=a" this gives utm_source -> google and
                    // utm_content -> a; for "k=v=w" only v is kept.
                    referrerParams.put(key_value[0], key_value[1]);
                }
                // Track campaign
                final long installTime = PrefHelper.getInstance().getLong("pref_key_install_time", 0L);
                String gp_channel = referrerParams.get("utm_source");
                boolean installListenerInvoked =
                        !TextUtils.isEmpty(gp_channel) && installTime == 0;
                if (installListenerInvoked) {
                    if (gp_channel == null) gp_channel = "UNKNOWN";
                    PrefHelper.getInstance().writeValue("gp_channel", gp_channel);
                    PrefHelper.getInstance().writeValue("vpn_install_channel", gp_channel);
                    PrefHelper.getInstance().putLong("pref_key_install_time", System.currentTimeMillis());
                    KInfocClient.getInstance();
                    new NewUserEvent(gp_channel).send();
                }
                // A first run without utm_source still sends the new-user event, with a null or
                // empty channel, and sets the install time.
                if (!installListenerInvoked && installTime == 0) {
                    KInfocClient.getInstance();
                    new NewUserEvent(gp_channel).send();
                    PrefHelper.getInstance().putLong("pref_key_install_time", System.currentTimeMillis());
                }
                // Track campaign content
                final String campaignAppList = referrerParams.get("utm_content");
                // Written on every referrer broadcast; it is null when the referrer had no
                // utm_content.
                PrefHelper.getInstance().writeValue("INSTALL_REFERRER_UTM_CONTENT", campaignAppList);
            }
        } catch (Exception e) {
            Log.e("InstallReferrerReceiver", e.toString());
        }
    }
}
