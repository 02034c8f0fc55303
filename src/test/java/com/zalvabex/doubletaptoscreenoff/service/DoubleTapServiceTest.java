/*
 * Drives DoubleTapService through Robolectric's service controller, with shadows for usage stats,
 * windows, device policy, keyguard and telephony, and checks when taps lock the screen. setUp
 * turns screen-off on in two-tap mode, makes com.android.systemui the foreground app and activates
 * the admin, so by default two taps lock; each test then changes one condition. Taps go to the
 * first window the service adds, and locking is read from the keyguard shadow, which locks()
 * resets after each check. tearDown clears the static instance so no test sees one left by
 * another.
 */
package com.zalvabex.doubletaptoscreenoff.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zalvabex.doubletaptoscreenoff.activity.LockScreenAssistActivity;
import com.zalvabex.doubletaptoscreenoff.activity.MainActivity;
import com.zalvabex.doubletaptoscreenoff.receiver.AdminReceiver;
import com.zalvabex.doubletaptoscreenoff.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoubleTapServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppSettings settings = new AppSettings(app);
    /**
     * Kept so a test can send further start commands to, and destroy, the same service.
     */
    private ServiceController<DoubleTapService> controller;
    /** Keeps each new foreground app the most recently used, even within one millisecond. */
    private int foregroundChanges;

    @Before
    public void setUp() {
        settings.setDoubleTapScreenOff(true);
        settings.setTapTimes(2);
        // With a system UI package in the foreground two taps lock, which the other tests take as
        // their starting point.
        setForeground("com.android.systemui");
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, AdminReceiver.class));
    }

    @After
    public void tearDown() {
        DoubleTapService.instance = null;
    }

    private DoubleTapService start() {
        // One create followed by one start command with start id 1.
        controller = Robolectric.buildService(DoubleTapService.class).create().startCommand(0, 1);
        return controller.get();
    }

    private void setForeground(String packageName) {
        long now = System.currentTimeMillis();
        // Each entry covers the last two seconds. Example: two calls in the same millisecond with
        // now at 1000 get lastTimeUsed 1000 and 1001, so the second package counts as foreground.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 2000).setLastTimeStamp(now).setLastTimeUsed(now + foregroundChanges++).build());
    }

    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Views in the order the service added them: index 0 is the screen-off window, index 1 the
        // black layer while shown.
        return windowManager.getViews();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps outside the screen-off window, lets a pending two-tap lock run, and tells whether the
     * keyguard locked (unlocking it again). The real-time wait ends the run of taps.
     */
    private boolean locks(int taps) throws InterruptedException {
        View screenOffView = windows().get(0);
        for (int i = 0; i < taps; i++) {
            // ACTION_OUTSIDE reaches a window that watches outside touches, so each event counts
            // as one tap. All carry time 0, well inside the double-tap timeout.
            screenOffView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        }
        // With the default 300 ms timeout the looper advances 301 ms, one past the point where a
        // two-tap lock fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1));
        Thread.sleep(ViewConfiguration.getDoubleTapTimeout() + 50);
        KeyguardManager keyguardManager = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked = keyguardManager.isKeyguardLocked();
        // Unlocking restores the starting state, so the next locks() call sees only its own lock.
        shadowOf(keyguardManager).setKeyguardLocked(false);
        return locked;
    }

    private static String actionTitle(Notification notification) {
        // The first action is the pause and resume toggle, whose title shows the current state.
        return notification.actions[0].title.toString();
    }

    @Test
    public void startAddsTheWindowAndNotificationAndDestroyUndoesThem() {
        DoubleTapService service = start();
        assertEquals(1, windows().size());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Double tap on", actionTitle(notification));
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), content.getComponent().getClassName());
        // Start id 2 acts as a second startService call to the running instance.
        controller.startCommand(0, 2);
        assertEquals("a second start adds no window", 1, windows().size());
        // Each MONITOR_DOUBLE_TAP broadcast flips doubleTapEnabled from its starting true. Two
        // registered receivers would flip it twice back to true, so false proves only one is
        // registered.
        broadcast(new Intent("MONITOR_DOUBLE_TAP"));
        assertFalse("a second start registers no second receiver", service.doubleTapEnabled);

        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows().isEmpty());
        assertNull(DoubleTapService.instance);
        // After destroy nothing receives the broadcast, so the flag keeps the false left by the
        // earlier flip.
        broadcast(new Intent("MONITOR_DOUBLE_TAP"));
        assertFalse("receivers unregistered", service.doubleTapEnabled);
    }

    @Test
    public void settingsOffAddNoWindowAndNoNotification() {
        settings.setDoubleTapScreenOff(false);
        settings.setShowNotification(false);
        DoubleTapService service = start();
        assertTrue(windows().isEmpty());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void twoTapsLockInTwoTapModeButThreeDoNot() throws Exception {
        start();
        assertTrue(locks(2));
        // Three taps overshoot two-tap mode and one tap falls short; the wait in locks() keeps
        // these runs apart.
        assertFalse(locks(3));
        assertFalse(locks(1));
    }

    @Test
    public void threeTapsLockInThreeTapModeButTwoDoNot() throws Exception {
        settings.setTapTimes(3);
        start();
        assertFalse(locks(2));
        assertTrue(locks(3));
    }

    @Test
    public void tapsOverAnotherAppDoNotLock() throws Exception {
        // An ordinary app in the foreground keeps taps from locking.
        setForeground("com.example.other");
        start();
        assertFalse(locks(2));
    }

    @Test
    public void withoutTheAdminTheLockAssistantStarts() throws Exception {
        ((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .removeActiveAdmin(new ComponentName(app, AdminReceiver.class));
        start();
        assertFalse(locks(2));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenAssistActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void lockWithScreenOnAddsTheBlackLayerThatADoubleTapHides() throws Exception {
        settings.setDoubleTapScreenOn(true);
        start();
        assertTrue(locks(2));
        // Locking with screen-on set adds the black layer as a second window.
        assertEquals(2, windows().size());
        assertFalse("no lock while the black layer is shown", locks(2));

        View blackLayer = windows().get(1);
        long t = SystemClock.uptimeMillis();
        // Two down and up pairs 150 ms apart form a double tap on the black layer itself.
        blackLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        blackLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        blackLayer.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 5, 5, 0));
        blackLayer.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 5, 5, 0));
        // The layer is removed 600 ms after the taps: at 599 ms it is still there, and one more
        // millisecond removes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertEquals(2, windows().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, windows().size());
        assertTrue(locks(2));
    }

    @Test
    public void notificationActionPausesAndResumes() throws Exception {
        DoubleTapService service = start();
        broadcast(new Intent("MONITOR_DOUBLE_TAP"));
        assertEquals("Double tap paused", actionTitle(shadowOf(service).getLastForegroundNotification()));
        assertFalse(locks(2));
        broadcast(new Intent("MONITOR_DOUBLE_TAP"));
        assertEquals("Double tap on", actionTitle(shadowOf(service).getLastForegroundNotification()));
        assertTrue(locks(2));
    }

    @Test
    public void aNewHomeLauncherIsIgnoredAfterAPackageBroadcast() throws Exception {
        setForeground("com.example.launcher");
        start();
        // An unknown launcher package in the foreground blocks taps until the service learns it is
        // a home app.
        assertFalse(locks(2));

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        // After ACTION_PACKAGE_ADDED the service's home-app lookup now finds the launcher
        // registered above, so taps over it lock.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.launcher")));
        assertTrue(locks(2));
    }

    @Test
    public void callsStopLocksAndHideTheBlackLayer() throws Exception {
        settings.setDoubleTapScreenOn(true);
        start();
        assertTrue(locks(2));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The ringing state reaches the service's call listener once the looper is idled; it
        // removes the black layer and blocks locks.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows().size());
        assertFalse(locks(2));

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The idle state clears the call, so taps lock again and re-add the black layer.
        assertTrue(locks(2));

        // The outgoing-call broadcast removes that re-added layer and marks a call, so the next
        // taps do not lock.
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        assertEquals(1, windows().size());
        assertFalse(locks(2));
    }

    @Test
    public void keyguardLetsTapsLockOverAnyAppUntilTheUserIsPresent() throws Exception {
        setForeground("com.example.other");
        start();
        // Screen-off sets alwaysLock, so the ordinary foreground app no longer blocks the lock.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(locks(2));
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertFalse(locks(2));
        // Screen-on sets the flag again, since ScreenStateReceiver treats both broadcasts alike.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(locks(2));
    }
}
