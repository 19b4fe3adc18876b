/*
 * Stand-in for the Google Mobile Ads SDK's RewardItem (play-services-ads 15-17).
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
