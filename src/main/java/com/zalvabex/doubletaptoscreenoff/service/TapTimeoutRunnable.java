/*
 * Runs one double-tap timeout after a second tap and locks only when two taps are set; a third tap
 * cancels it first through the handler.
 */
package com.zalvabex.doubletaptoscreenoff.service;

class TapTimeoutRunnable implements Runnable {

    final ScreenOffTouchListener touchListener;

    TapTimeoutRunnable(ScreenOffTouchListener listener){
        this.touchListener = listener;
    }

    @Override
    public void run() {
        if(touchListener.service.settings.getTapTimes() == 2){
            touchListener.triggerLock();
        }
    }
}
