/*
 * Starts a request for an enabled placement from any Context, using the two-argument AdScheduler
 * constructor and a listener that discards both the ready ad and errors; disabled placements are
 * skipped without any callback.
 */
package com.cmcm.freevpn.advertise;

import android.content.Context;

import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdPlacement;
import com.cmcm.freevpn.advertise.callback.AdResultListener;

public final class AdPreloader {

    public static void preloadAd(Context context, AdPlacement placement) {
        if (!placement.isDisabled()) {
            AdScheduler loader = new AdScheduler(placement, new AdResultListener() {
                @Override
                public void onAdReady(byte adType, AdItem itemAd) {
                    // nothing
                }

                @Override
                public void onError(byte errorType, int errorCode, String errorText) {
                    // nothing
                }
            });
            loader.context = context;
            // Requests with true, as the activity-based loaders in AdLoader do.
            loader.requestAd(true);
        }
    }

}
