/*
 * Receiver that DoubleTapService uses for screen-off and screen-on broadcasts. It ignores the
 * action, so every broadcast it receives sets alwaysLock, which UserPresentReceiver later clears.
 */
package com.zalvabex.doubletaptoscreenoff.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver {

    final DoubleTapService service;

    ScreenStateReceiver(DoubleTapService service){
        this.service = service;
    }

    /**
     * Once the screen goes off or on, the keyguard stands, so taps lock whatever app was used
     * last.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        service.alwaysLock = true;
    }
}
