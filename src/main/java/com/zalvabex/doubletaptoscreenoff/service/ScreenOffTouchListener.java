/*
 * Counts fast taps that land outside the 1x1 watcher window and decides when to lock. Each
 * ACTION_OUTSIDE event cancels pending callbacks, then extends or restarts the count based on the
 * double-tap timeout; a third tap locks at once in three-tap mode, while a second tap schedules
 * TapTimeoutRunnable, which locks only in two-tap mode. A third tap that arrives in time cancels
 * that pending runnable, so two-tap mode locks only when no further tap follows.
 */
package com.zalvabex.doubletaptoscreenoff.service;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

/**
 * Handles the taps outside the screen off view
 * Checks the current foreground application against the package list
 * Locks the phone and sets up the double tap layout for hiding the black screen layer
 */
public class ScreenOffTouchListener implements View.OnTouchListener{

    private WeakReference<DoubleTapService> serviceRef;
    private int tapCount = 0;
    private long lastTapTime = 0;
    private long firstTapTime = 0;
    private Handler handler = new Handler();
    DoubleTapService service;

    public ScreenOffTouchListener(DoubleTapService service){
        this.serviceRef = new WeakReference<>(service);
        // The service is also held directly in this field, which TapTimeoutRunnable reads.
        this.service = serviceRef.get();
    }

    /**
     * Locks only if tapping is enabled, the setting is on, the overlay is not shown, no call is
     * active, and the front package is listed or alwaysLock is set.
     */
    final void triggerLock(){
        if (this.service.doubleTapEnabled) {
            if (this.service.settings.isDoubleTapScreenOff()) {
                if (!this.service.screenOnShown && !this.service.inCall) {
                    if (this.service.ignoredPackages.contains(this.service.getForegroundPackage()) || this.service.alwaysLock) {
                        this.service.lockScreen();
                        // After locking, the black layer is added when the screen-on option is
                        // enabled.
                        if (this.service.settings.isDoubleTapScreenOn()) {
                            this.service.addScreenOnView();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_OUTSIDE:{
                // Cancels a pending two-tap lock so that a third tap takes over.
                handler.removeCallbacksAndMessages(null);
                firstTapTime = System.currentTimeMillis();
                // firstTapTime was set just before, so this branch runs only if the thread stalls
                // past the tap timeout.
                if((System.currentTimeMillis() - firstTapTime) > ViewConfiguration.getTapTimeout()){
                    tapCount = 0;
                    lastTapTime = 0;
                }else{
                    // For example, with a 300 ms timeout, taps at 0, 200 and 350 ms count 1, 2 and
                    // 3; a tap at 800 ms starts again at 1.
                    if(tapCount > 0 && (System.currentTimeMillis() - lastTapTime) < ViewConfiguration.getDoubleTapTimeout()){
                       tapCount++;
                    }else{
                        tapCount = 1;
                    }
                    lastTapTime = System.currentTimeMillis();
                    // Counts above three match neither branch and do nothing until the count
                    // restarts.
                    if(tapCount == 3){
                        if(this.service.settings.getTapTimes() == 3){
                            triggerLock();
                        }
                    }else if(tapCount == 2){
                        // Waits one double-tap timeout for a third tap before the two-tap lock may
                        // fire.
                        handler.postDelayed(new TapTimeoutRunnable(this), ViewConfiguration.getDoubleTapTimeout());
                    }
                }
            }
        }
        // The event is always consumed.
        return true;
    }
}
