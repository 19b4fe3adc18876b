/*
 * ReportEvent is the base for every report2 event. A subclass supplies its event name and a Bundle
 * of its fields, and report() sends it. report can first drop the event based on the last
 * character of the Android id. It then notifies the application's listener through onReportFailed
 * for state 0 or onReport otherwise, and logs the default parameters merged with the event's own
 * bundle.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report.ReportCallback;
import com.cmcm.freevpn.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ReportEvent {

    /**
     * 子类实现，获取一条上报事件名
     */
    public abstract String getEventName();

    /**
     * 子类实现，把成员变量的值转化为 Bundle
     */
    public abstract Bundle toBundle();

    /**
     * state 为 2 或 3 时只对 id 末位匹配的设备上报
     */
    public final void report(int state) {
        PrefHelper.getInstance().getBoolean("policy_gdpr_enable", false);
        // State 2 keeps only devices whose id ends in '6'. All others return here without
        // notifying the listener or logging anything.
        if(2 == state) {
            if(!matchesLastChar('6')) {
                return;
            }
        }
        // State 3 keeps only ids ending in '0' or '9'. For example, an id ending in '9' passes and
        // one ending in '5' returns.
        if(3 == state) {
            if(!matchesLastChar('0') && !matchesLastChar('9')) {
                return;
            }
        }

        // Every failure in notifying or logging is swallowed, so report never throws to the
        // caller.
        try {
            // 通过回调通知外部有上报事件发生
            if (state == 0) {
                // State 0 goes to onReportFailed and every other state goes to onReport. Both
                // receive the event name and the key=value string from toString().
                ReportCallback reportCallback = FreeVPNApplication.getInstance().infocListener;
                if (reportCallback != null) {
                    try {
                        reportCallback.onReportFailed(getEventName(), toString());
                    } catch (Exception e) {
                    }
                }
            } else {
                ReportCallback reportCallback = FreeVPNApplication.getInstance().infocListener;
                if (reportCallback != null) {
                    try {
                        reportCallback.onReport(getEventName(), toString());
                    } catch (Exception e) {
                    }
                }
            }

            // 公共参数加上事件参数后记录
            Bundle bundle = new Bundle();
            // The defaults are added first, so any event key with the same name overwrites the
            // default value.
            bundle.putAll(AnalyticsTracker.defaultParams);
            bundle.putAll(toBundle());
            String tabName = getEventName();
            AnalyticsTracker.logEvent2(tabName, bundle);
        } catch (Exception e) {
        }
    }

    private static boolean matchesLastChar(char c) {
        boolean matched = false;
        String id = ActivityUtils.getAndroidId(FreeVPNApplication.getInstance());
        // id 为空或过短时视为匹配
        if(id == null || id.length() <= 1){
            matched = true;
        }else{
            matched = c == id.charAt(id.length() - 1);
        }

        return matched;
    }

    @Override
    public String toString() {
        // toString rebuilds the bundle on each call and joins key=value pairs with '&', in
        // whatever order the bundle's key set returns them.
        Bundle bundle = toBundle();
        List<String> items = new ArrayList<>();
        for (String key : bundle.keySet()) {
            items.add(key + "=" + bundle.get(key));
        }
        return TextUtils.join("&", items);
    }
}
