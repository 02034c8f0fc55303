/*
 * Turns the choice picked in a mode dialog into a tap count saved in settings, then closes the
 * dialog.
 */
package com.zalvabex.doubletaptoscreenoff.activity;

import android.content.DialogInterface;

class ModeChoiceListener implements DialogInterface.OnClickListener{
    final MainActivity activity;

    ModeChoiceListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Index 0 means two taps; any other index, such as 1, means three taps.
        if(i == 0) {
            activity.settings.setTapTimes(2);
        }else{
            activity.settings.setTapTimes(3);
        }
        dialogInterface.dismiss();
    }
}
