/*
 * Stand-in for the Audience Network rewarded video (an ad service, not rebuilt here); see
 * RewardedVideoAd.
 */
package com.facebook.ads;

public interface Ad {
}
