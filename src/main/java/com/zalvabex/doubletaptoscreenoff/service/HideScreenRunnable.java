/*
 * Delayed task from DoubleTapGestureListener that removes the black overlay by calling
 * hideScreenOn on the listener's service.
 */
package com.zalvabex.doubletaptoscreenoff.service;

class HideScreenRunnable implements Runnable {

    final DoubleTapGestureListener gestureListener;

    HideScreenRunnable(DoubleTapGestureListener gestureListener){
        this.gestureListener = gestureListener;
    }

    @Override
    public void run() {
        gestureListener.service.hideScreenOn();
    }
}
