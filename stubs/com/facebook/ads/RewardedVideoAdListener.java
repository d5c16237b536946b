/*
 * Stand-in for the Audience Network rewarded video (an ad service, not rebuilt here); see
 * RewardedVideoAd.
 */
package com.facebook.ads;

public interface RewardedVideoAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onRewardedVideoCompleted();
}
