/*
 * Checks the lock assistant activity in both admin states, using Robolectric's DevicePolicyManager
 * and KeyguardManager shadows. With AdminReceiver already active, creating the activity locks the
 * keyguard and finishes. Without it, the activity asks for admin rights through
 * ACTION_ADD_DEVICE_ADMIN naming that component, and the result decides the outcome. A cancel
 * shows a toast and leaves the keyguard unlocked, while a grant locks. Every path ends with the
 * activity finishing.
 */
package com.zalvabex.doubletaptoscreenoff.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zalvabex.doubletaptoscreenoff.receiver.AdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenAssistActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same component the activity must name in its admin request extra.
     */
    private final ComponentName admin = new ComponentName(app, AdminReceiver.class);

    private boolean keyguardLocked() {
        // Locking is observed only through the keyguard state that the shadow keeps.
        return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    private void activateAdmin() {
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
    }

    @Test
    public void locksAndFinishesWithTheAdminActive() {
        activateAdmin();
        Activity activity = Robolectric.buildActivity(LockScreenAssistActivity.class).setup().get();
        assertTrue(keyguardLocked());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheAdminItAsksAndARefusalToasts() {
        Activity activity = Robolectric.buildActivity(LockScreenAssistActivity.class).setup().get();
        // The request is recorded rather than launched; receiveResult below feeds a reply back to
        // the activity.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        // The toast text comes from the app's string resources, so a change there must be mirrored
        // here.
        assertEquals("You must activate administrator policy for app", ShadowToast.getTextOfLatestToast());
        assertFalse(keyguardLocked());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGrantedAdminLocks() {
        Activity activity = Robolectric.buildActivity(LockScreenAssistActivity.class).setup().get();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The admin is made active before the reply arrives, as happens on a device when the user
        // grants it.
        activateAdmin();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(keyguardLocked());
        assertTrue(activity.isFinishing());
    }
}
