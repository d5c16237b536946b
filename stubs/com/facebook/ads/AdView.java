/*
 * Stand-in for the Audience Network banner (an ad service, not rebuilt here): a plain grey box of
 * the banner's height in place of an ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
    public final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.LTGRAY);
        int height = Math.round(adSize.getHeight() * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Only logs: unlike the library, it requests no ad, so the view stays a grey box.
     */
    public void loadAd() {
        Log.i("AdView", "placeholder banner for " + placementId);
    }
}
