/*
 * Counterpart of ScreenStateReceiver: on the user-present broadcast it clears the service's
 * alwaysLock flag, so taps lock only over a qualifying foreground app again.
 */
package com.zalvabex.doubletaptoscreenoff.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UserPresentReceiver extends BroadcastReceiver {

    final DoubleTapService service;

    UserPresentReceiver(DoubleTapService service){
        this.service = service;
    }

    /**
     * The user is past the keyguard, so the foreground-package rule holds again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        service.alwaysLock = false;
    }
}
