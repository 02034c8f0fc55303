/*
 * Answers a double tap on the black overlay by scheduling HideScreenRunnable, which removes the
 * overlay after a 600 ms delay.
 */
package com.zalvabex.doubletaptoscreenoff.service;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

    final DoubleTapService service;

    DoubleTapGestureListener(DoubleTapService service){
        this.service = service;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // A Handler made with no arguments uses the looper of the calling thread, here the one
        // delivering touch events.
        new Handler().postDelayed(new HideScreenRunnable(this), 600);
        return true;
    }

}
