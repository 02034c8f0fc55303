/*
 * Ad load callback that shows the supporter's ad view once an ad arrives and only logs a debug
 * message when loading fails.
 */
package com.zalvabex.doubletaptoscreenoff.util;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;

class AdmobAdListener extends AdListener {

    final AdmobSupporter supporter;

    AdmobAdListener(AdmobSupporter supporter) {
        this.supporter = supporter;
    }

    // Shows the ad view once the ad is available
    @Override
    public void onAdLoaded() {
        // adView is assigned by AdmobSupporter.loadAd before this listener is attached.
        supporter.adView.setVisibility(View.VISIBLE);
        super.onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Log.d("AdmobSupporter", "onAdFailedToLoad");
    }
}
