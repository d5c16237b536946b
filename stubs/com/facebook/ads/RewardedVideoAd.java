/*
 * Stand-in for the Audience Network rewarded video (an ad service, not rebuilt here). A reward
 * would unlock a paid feature, so no ad is delivered: loadAd reports NO_FILL. Only a test's own
 * call to setTestFill makes the next load deliver an ad whose showing completes at once.
 */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private static boolean testFill;

    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
    }

    /** For tests only: the next load delivers an ad. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (testFill) {
            testFill = false;
            listener.onAdLoaded(this);
        } else {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    /**
     * Reports completion even when no ad was loaded, while the library only plays a video that has
     * loaded.
     */
    public void show() {
        listener.onRewardedVideoCompleted();
    }
}
