/*
 * Rebuilds the service's package list on every broadcast it receives, from package add, remove or
 * change to external apps becoming available; the intent itself is not read.
 */
package com.zalvabex.doubletaptoscreenoff.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageChangeReceiver extends BroadcastReceiver{

    final DoubleTapService service;

    PackageChangeReceiver(DoubleTapService service){
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.refreshIgnoredPackages();
    }
}
