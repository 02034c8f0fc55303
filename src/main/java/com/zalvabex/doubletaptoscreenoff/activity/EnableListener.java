package com.zalvabex.doubletaptoscreenoff.activity;

import android.content.DialogInterface;

class EnableListener implements DialogInterface.OnClickListener{
    final MainActivity activity;

    EnableListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any button of this dialog records the prompt, so it is not shown again.
        activity.settings.setDontShowAgain(true);
    }
}
