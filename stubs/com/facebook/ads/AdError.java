/*
 * Stand-in for the Audience Network rewarded video (an ad service, not rebuilt here); see
 * RewardedVideoAd.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
