/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds entry point (play-services-ads 15-17). Nothing
 * is initialised; the rewarded video instance is a plain local one (see RewardedVideoAd).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    /**
     * Does nothing here; the SDK starts its initialisation with this call.
     */
    public static void initialize(Context context) {
    }

    /**
     * Muting is ignored here; the SDK applies it to video ads.
     */
    public static void setAppMuted(boolean muted) {
    }

    /**
     * The volume is ignored, unlike in the SDK.
     */
    public static void setAppVolume(float volume) {
    }

    /** One instance per process, as in the SDK. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new LocalRewardedVideoAd(context);
        }
        return rewardedVideoAd;
    }

    /**
     * A load answers on the main thread (ready, or ERROR_CODE_INVALID_REQUEST for an empty unit id).
     * show() plays nothing: it calls opened and started, opens AdActivity, and on its closing calls
     * completed, rewarded (1 "reward") and closed, in the SDK's order.
     */
    private static final class LocalRewardedVideoAd implements RewardedVideoAd {
        private final Context context;
        private RewardedVideoAdListener listener;
        private boolean loaded;

        LocalRewardedVideoAd(Context context) {
            this.context = context;
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public RewardedVideoAdListener getRewardedVideoAdListener() {
            return listener;
        }

        @Override
        public void loadAd(final String adUnitId, AdRequest request) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loaded = !TextUtils.isEmpty(adUnitId);
                    if (listener == null) {
                        return;
                    }
                    if (loaded) {
                        listener.onRewardedVideoAdLoaded();
                    } else {
                        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            final RewardedVideoAdListener l = listener;
            if (l != null) {
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoStarted();
            }
            AdActivity.open(context, new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onRewardedVideoCompleted();
                        // A fixed reward of 1 "reward"; the SDK reports the type and amount set
                        // for the ad unit.
                        l.onRewarded(new RewardItem() {
                            @Override
                            public String getType() {
                                return "reward";
                            }

                            @Override
                            public int getAmount() {
                                return 1;
                            }
                        });
                        l.onRewardedVideoAdClosed();
                    }
                }
            });
        }

        /**
         * Empty, like resume and destroy; the SDK pauses, resumes and releases the ad here.
         */
        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void destroy(Context context) {
        }
    }
}
