/*
 * Passes every touch on the black overlay to the service's gesture detector so
 * DoubleTapGestureListener can spot a double tap; each event is consumed.
 */
package com.zalvabex.doubletaptoscreenoff.service;

import android.view.MotionEvent;
import android.view.View;

class ScreenOnTouchListener implements View.OnTouchListener {
    final DoubleTapService service;

    ScreenOnTouchListener(DoubleTapService service){
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // addScreenOnView creates gestureDetector before it attaches this listener.
        service.gestureDetector.onTouchEvent(motionEvent);
        return true;
    }
}
