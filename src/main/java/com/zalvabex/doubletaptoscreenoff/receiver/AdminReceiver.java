/*
 * Shows a short toast naming the app when device-admin rights are enabled or disabled; any other
 * action passes without effect.
 */
package com.zalvabex.doubletaptoscreenoff.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalvabex.doubletaptoscreenoff.R;

public class AdminReceiver extends DeviceAdminReceiver {

    /**
     * Overrides onReceive without calling super, so the two admin actions are matched here
     * straight from the intent action.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if(ACTION_DEVICE_ADMIN_DISABLED.equals(intent.getAction())){
            Toast.makeText(context, context.getResources().getString(R.string.app_name) + " deactivated administrator", Toast.LENGTH_SHORT).show();
        }else if(ACTION_DEVICE_ADMIN_ENABLED.equals(intent.getAction())){
            Toast.makeText(context, context.getResources().getString(R.string.app_name) + " activated administrator", Toast.LENGTH_SHORT).show();
        }
    }
}
