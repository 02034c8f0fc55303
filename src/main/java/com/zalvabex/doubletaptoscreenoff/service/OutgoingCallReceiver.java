/*
 * Receiver held by DoubleTapService for outgoing calls. It needs that service instance and changes
 * its state directly: it sets the call flag, then hides the black layer.
 */
package com.zalvabex.doubletaptoscreenoff.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class OutgoingCallReceiver extends BroadcastReceiver {

    final DoubleTapService service;

    OutgoingCallReceiver(DoubleTapService service){
        this.service = service;
    }

    /**
     * An outgoing call is a call, as ringing is: it marks inCall and drops the black layer.
     * CallStateListener clears inCall when the phone is idle again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        service.inCall = true;
        service.hideScreenOn();
    }
}
