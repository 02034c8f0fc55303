/*
 * Sends broadcasts through the application and idles the main looper so the receivers run before
 * the assertions. AdminReceiver is reached by an explicit component and checked through its
 * toasts. The boot broadcast is implicit, and it must start DoubleTapService only after the
 * start-on-boot setting is stored.
 */
package com.zalvabex.doubletaptoscreenoff.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zalvabex.doubletaptoscreenoff.service.DoubleTapService;
import com.zalvabex.doubletaptoscreenoff.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper makes sure delivery has finished before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adminReceiverToastsEnabledAndDisabled() {
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        // setComponent aims the admin broadcast at AdminReceiver alone.
        broadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        // Toast texts repeat string resources, so changes there must be mirrored here.
        assertEquals("Double Tap Screen Off activated administrator", ShadowToast.getTextOfLatestToast());
        broadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        assertEquals("Double Tap Screen Off deactivated administrator", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenStartOnBootIsSet() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With start-on-boot still at its default, the boot broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        new AppSettings(app).setStartOnBoot(true);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(DoubleTapService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
