/*
 * Robolectric tests of MainActivity. The shadow application records the services and activities
 * started and stopped rather than running them. Each test seeds settings or system shadows before
 * open() creates, starts and resumes the activity, then clicks views and reads back settings,
 * recorded intents or the latest AlertDialog. DoubleTapService.instance is static and one test
 * sets it, so tearDown nulls it to keep it from reaching the next test. Expected intents and item
 * labels repeat string resource values, so a change to those resources must be mirrored here.
 */
package com.zalvabex.doubletaptoscreenoff.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;

import com.zalvabex.doubletaptoscreenoff.R;
import com.zalvabex.doubletaptoscreenoff.service.DoubleTapService;
import com.zalvabex.doubletaptoscreenoff.util.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A second AppSettings over the application context; the tests rely on it seeing what the
     * activity writes.
     */
    private final AppSettings settings = new AppSettings(app);

    @After
    public void tearDown() {
        DoubleTapService.instance = null;
    }

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String serviceName(Intent intent) {
        // Null stays null, so an assertion that no service started reads cleanly instead of
        // throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void setUsageAccess(int mode) {
        // In these tests MODE_DEFAULT leaves usage access ungranted and MODE_ALLOWED grants it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void opensWithItsControlsAndStartsTheServiceWhenScreenOffIsOn() {
        settings.setDoubleTapScreenOff(true);
        MainActivity activity = open();
        assertTrue(((Switch) activity.findViewById(R.id.screenOffSwitch)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.screenOnSwitch)).isChecked());
        assertNotNull(activity.findViewById(R.id.tapModeButton));
        assertNotNull(activity.findViewById(R.id.optionsButton));
        assertEquals(DoubleTapService.class.getName(), serviceName(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void switchesStoreTheirSettingsAndRestartTheRunningService() {
        settings.setDoubleTapScreenOff(true);
        settings.setDontShowAgain(true);
        // A built but not started service only makes instance non-null, so the activity treats the
        // service as running.
        DoubleTapService.instance = Robolectric.buildService(DoubleTapService.class).get();
        MainActivity activity = open();
        assertNull("a running service is not started again", shadowOf(app).getNextStartedService());

        // Start-on-boot goes from off to on. With instance set, this stops and restarts the
        // service, recorded as one stop and one start.
        activity.findViewById(R.id.startOnBootSwitch).performClick();
        assertTrue(settings.isStartOnBoot());
        assertEquals(DoubleTapService.class.getName(), serviceName(shadowOf(app).getNextStoppedService()));
        assertEquals(DoubleTapService.class.getName(), serviceName(shadowOf(app).getNextStartedService()));

        activity.findViewById(R.id.showNotificationSwitch).performClick();
        // Show-notification starts checked, so one click turns it off.
        assertFalse(settings.isShowNotification());
        activity.findViewById(R.id.screenOnSwitch).performClick();
        assertTrue(settings.isDoubleTapScreenOn());

        // Earlier restarts are cleared so the final assertNull sees only what the screen-off click
        // starts.
        shadowOf(app).clearStartedServices();
        // Screen-off was on, so this click turns it off. The service is stopped without a start,
        // and no prompt is built, since prompts come only when turning it on.
        activity.findViewById(R.id.screenOffSwitch).performClick();
        assertFalse(settings.isDoubleTapScreenOff());
        assertEquals(DoubleTapService.class.getName(), serviceName(shadowOf(app).getNextStoppedService()));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tapModeDialogChecksTheCurrentModeAndStoresTheChoice() {
        MainActivity activity = open();
        activity.findViewById(R.id.tapModeButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        assertEquals("Triple tap", list.getAdapter().getItem(1));
        // Item 1 checked means the stored tap count was not 2 before the click.
        assertEquals(1, list.getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        assertEquals(2, settings.getTapTimes());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void optionsButtonsStartTheirLinksAndCloseTheDialog() {
        MainActivity activity = open();
        // The share intent carries its text as an extra, so it is expected to have no data string.
        String[][] expected = {
                {Intent.ACTION_SENDTO, "mailto:feedback@zalvabex.com"},
                {Intent.ACTION_SEND, null},
                {Intent.ACTION_VIEW, "market://search?q=pub:Zalvabex"},
                {Intent.ACTION_VIEW, "market://details?id=com.zalvabex.doubletaptoscreenoff"}};
        // Buttons line up with the rows of expected. The change-log button has its own test, since
        // it opens a page instead of an intent.
        View[] buttons = {activity.feedbackButton, activity.shareButton, activity.moreAppsButton, activity.rateButton};
        for (int i = 0; i < buttons.length; i++) {
            // The dialog is reopened each round because every option button closes it.
            activity.findViewById(R.id.optionsButton).performClick();
            assertTrue(activity.optionsDialog.isShowing());
            buttons[i].performClick();
            assertFalse(activity.optionsDialog.isShowing());
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[i][0], started.getAction());
            assertEquals(expected[i][1], started.getDataString());
        }
    }

    @Test
    public void changeLogButtonShowsTheAsset() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.optionsButton).performClick();
        activity.changeLogButton.performClick();
        WebView webView = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("file:///android_asset/change_log.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset proves the page the WebView loads exists in the packaged assets; a
        // missing file throws.
        app.getAssets().open("change_log.html").close();
    }

    @Test
    public void turningScreenOffOnWithoutUsageAccessOpensItsSettings() {
        settings.setDontShowAgain(true);
        // Usage access stays ungranted and the how-to prompt is suppressed, so the latest dialog
        // is the usage-access one.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        MainActivity activity = open();
        activity.findViewById(R.id.screenOffSwitch).performClick();
        assertEquals(DoubleTapService.class.getName(), serviceName(shadowOf(app).getNextStartedService()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click handling posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void howToPromptIsRecordedAndNotShownAgain() {
        // Usage access granted, so the only dialog raised is the how-to prompt.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        MainActivity activity = open();
        View screenOffSwitch = activity.findViewById(R.id.screenOffSwitch);
        screenOffSwitch.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isDontShowAgain());

        // Two more clicks turn screen-off off and on again. The same latest dialog proves no new
        // prompt was built once dontShowAgain was stored.
        screenOffSwitch.performClick();
        screenOffSwitch.performClick();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adViewShowsOnceTheAdIsLoadedAndStaysHiddenWithoutNetwork() {
        assertEquals(View.VISIBLE, open().findViewById(R.id.adView).getVisibility());
        // With no active network, no ad is requested and the view stays GONE; the first open, with
        // a network, shows it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, open().findViewById(R.id.adView).getVisibility());
    }
}
