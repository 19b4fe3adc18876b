package com.cmcm.freevpn.advertise;

import android.app.Activity;

import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdResultListener;

public final class AdActivityHolder$1 implements AdResultListener {
    final AdActivityHolder holder;

    public AdActivityHolder$1(AdActivityHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAdReady(byte adSource, AdItem ad) {
        AdLoader.reportAdClick(adSource, (byte) 12, -1);
        if (ad instanceof AdItem && ad.isLoaded() && !ad.isExpired()) {
            synchronized (holder.lock) {
                AdActivityHolder.destroyAd(holder.pendingAd);
                holder.pendingAd = ad;

                Activity activity = (Activity) holder.activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    holder.clearPendingAd();
                }
            }
        } else {
            AdActivityHolder.destroyAd(ad);
        }

    }

    @Override
    public final void onError(byte adSource, int errorCode, String errorMsg) {
        AdLoader.reportAdFailure(adSource, (byte) 12, errorCode, errorMsg);
    }
}
