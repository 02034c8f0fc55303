/*
 * Handles the positive button of the usage-access prompt by opening the system's usage-access
 * settings from the application context; the button index is ignored.
 */
package com.zalvabex.doubletaptoscreenoff.activity;

import android.content.DialogInterface;

import com.zalvabex.doubletaptoscreenoff.util.UsageAccessHelper;

class UsageAccessListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    UsageAccessListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        UsageAccessHelper.openUsageAccessSettings(activity.getApplicationContext());
    }
}
