/*
 * Locks the screen through device admin policy as soon as the activity is created, asking the user
 * to activate the app's admin receiver first when it is not yet active. onCreate builds a
 * DeviceAdminHelper and calls lockScreen. If admin is inactive, the system add-admin screen is
 * launched and its result comes back through onActivityResult, which retries the lock on success
 * or shows a toast otherwise.
 */
package com.zalvabex.doubletaptoscreenoff.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zalvabex.doubletaptoscreenoff.util.DeviceAdminHelper;

public class LockScreenAssistActivity extends Activity {

    private DeviceAdminHelper deviceAdminHelper;
    /**
     * Request code that ties the add-admin result back to onActivityResult.
     */
    private final int adminRequestCode = 200;

    /**
     * Lock screen device
     */
    private void lockScreen() {
        // isAdminActive also loads the policy manager and admin component, so it must run before
        // getDevicePolicyManager here and getAdminComponent in requestAdminPermission.
        if (deviceAdminHelper.isAdminActive()) {
            try {
                deviceAdminHelper.getDevicePolicyManager().lockNow();
                finish();

            } catch (Exception ignored) {
            }
        } else {
            requestAdminPermission(adminRequestCode);
        }
    }

    /**
     * Request Administrator permission
     *
     * @param requestCode Request code
     */
    private void requestAdminPermission(int requestCode) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminHelper.getAdminComponent());
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                "Use administrator for application to can screen off");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success the second lockScreen call now finds admin active, locks and finishes; the
        // finish below runs for every result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == adminRequestCode) {
                lockScreen();
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    "You must activate administrator policy for app",
                    Toast.LENGTH_LONG).show();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceAdminHelper = new DeviceAdminHelper(getApplicationContext());
        lockScreen();
    }
}
