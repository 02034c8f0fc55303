/*
 * Wraps the device policy service and the component name of the app's AdminReceiver, used to check
 * and use device admin status.
 */
package com.zalvabex.doubletaptoscreenoff.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.zalvabex.doubletaptoscreenoff.receiver.AdminReceiver;

public class DeviceAdminHelper {

    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    private Context context;

    public DeviceAdminHelper(Context context) {
        this.context = context;
    }

    /**
     * Loads the policy manager and admin component, then checks whether the admin is active.
     */
    public boolean isAdminActive() {
        // Both fields are assigned only here, so getDevicePolicyManager and getAdminComponent
        // return null until isAdminActive has been called once.
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, AdminReceiver.class);
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    public DevicePolicyManager getDevicePolicyManager() {
        return devicePolicyManager;
    }

    public ComponentName getAdminComponent() {
        return adminComponent;
    }
}
