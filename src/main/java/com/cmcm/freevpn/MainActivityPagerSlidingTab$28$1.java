package com.cmcm.freevpn;

import android.content.DialogInterface;
import android.os.Build;

import com.cmcm.freevpn.permission.UsageAccessHelper;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.PermConversionEvent;

final class MainActivityPagerSlidingTab$28$1 implements DialogInterface.OnDismissListener {
    final MainActivityPagerSlidingTab$28 listener;

    MainActivityPagerSlidingTab$28$1(MainActivityPagerSlidingTab$28 mainActivityPagerSlidingTab$28) {
        this.listener = mainActivityPagerSlidingTab$28;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Any dismissal marks the intro as visited, so $28 skips it from then on.
        PrefHelper.getInstance().putBoolean("vpn_intro_visited", true);
        // Only below API 26 (Android 8.0) and only without usage access: log the conversion event,
        // then request the permission.
        if (Build.VERSION.SDK_INT < 26 && !UsageAccessHelper.hasUsageAccess()) {
            new PermConversionEvent(3, (byte) 1, (byte) 0).send();
            UsageAccessHelper.handlePermissionRequest(4);
        }
    }
}
