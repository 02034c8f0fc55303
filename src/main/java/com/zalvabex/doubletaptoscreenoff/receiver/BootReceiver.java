/*
 * Starts DoubleTapService when a broadcast arrives, but only if the saved start-on-boot setting is
 * on.
 */
package com.zalvabex.doubletaptoscreenoff.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvabex.doubletaptoscreenoff.util.AppSettings;
import com.zalvabex.doubletaptoscreenoff.service.DoubleTapService;

public class BootReceiver extends BroadcastReceiver {

    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Settings are read fresh on each broadcast, because a receiver keeps no state between
        // calls.
        AppSettings settings = new AppSettings(context);
        // When the setting is off, the broadcast is ignored and nothing starts.
        if(settings.isStartOnBoot()){
            Intent i = new Intent(context, DoubleTapService.class);
            context.startService(i);
        }
    }
}
