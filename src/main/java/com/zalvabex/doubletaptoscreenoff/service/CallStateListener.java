/*
 * Keeps the service's inCall flag in step with the phone's call state; while it is true,
 * ScreenOffTouchListener will not lock the screen.
 */
package com.zalvabex.doubletaptoscreenoff.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {

    final DoubleTapService service;

    CallStateListener(DoubleTapService service){
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // The off-hook state has no case here, so inCall keeps whatever value it had.
        switch (state){
            case TelephonyManager.CALL_STATE_IDLE:{
                service.inCall = false;
                break;
            }
            // A ringing call also removes the black overlay, so the incoming call screen is not
            // covered.
            case TelephonyManager.CALL_STATE_RINGING:{
                service.inCall = true;
                service.hideScreenOn();
                break;
            }
        }
    }
}
