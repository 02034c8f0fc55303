/*
 * Stand-in for the ad SDK's NativeExpressAdView, which no registry here serves: a plain view that
 * fetches nothing and reports each loadAd as a loaded ad to its listener, posted to the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {

    private AdListener adListener;

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always reports success without fetching, unlike the SDK, which requests an ad and can fail.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
