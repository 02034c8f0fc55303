/*
 * Flips doubleTapEnabled on each MONITOR_DOUBLE_TAP broadcast and rebuilds the notification: the
 * play version when enabled, the pause version when disabled.
 */
package com.zalvabex.doubletaptoscreenoff.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MonitorDoubleTapReceiver extends BroadcastReceiver {

    final DoubleTapService service;

    MonitorDoubleTapReceiver(DoubleTapService service){
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This literal must match the action the service registers and puts in the notification
        // button.
        if (intent.getAction().equals("MONITOR_DOUBLE_TAP")) {
            service.doubleTapEnabled = !service.doubleTapEnabled;
            if (service.doubleTapEnabled) {
                service.showPlayNotification();
            } else {
                service.showPauseNotification();
            }
        }
    }
}
