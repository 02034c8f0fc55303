/*
 * Finds the ad view in the hosting activity's layout, starts an ad request on it and attaches a
 * listener that makes the view visible when the ad loads. A static helper reports whether an
 * active network is available.
 */
package com.zalvabex.doubletaptoscreenoff.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.zalvabex.doubletaptoscreenoff.R;

public class AdmobSupporter {
    private Context context;
    NativeExpressAdView adView;

    public AdmobSupporter(Context context) {
        this.context = context;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection and yields false.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    private static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Load ad
     */
    public void loadAd() {
        // context must be an Activity whose layout holds R.id.adView; getAdView returns null until
        // this runs.
        adView = (NativeExpressAdView) ((Activity) context).findViewById(R.id.adView);
        adView.loadAd(createAdRequest());
        adView.setAdListener(new AdmobAdListener(this));
    }

    public NativeExpressAdView getAdView() {
        return adView;
    }


}
