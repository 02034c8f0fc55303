/*
 * Mirrors the stored AppSettings in four switches, writes each toggle back and restarts
 * DoubleTapService so that it picks up the change. onCreate builds the options dialog once, with
 * all five of its buttons sharing one MainButtonListener. It then starts the service only when
 * screen-off is enabled and no instance exists, and requests an ad only when a network is
 * available. Turning screen-off on also raises the usage-access and how-to prompts. The fields are
 * package-private, and the tests read the dialog and its buttons through them.
 */
package com.zalvabex.doubletaptoscreenoff.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zalvabex.doubletaptoscreenoff.R;
import com.zalvabex.doubletaptoscreenoff.service.DoubleTapService;
import com.zalvabex.doubletaptoscreenoff.util.AdmobSupporter;
import com.zalvabex.doubletaptoscreenoff.util.AppLinks;
import com.zalvabex.doubletaptoscreenoff.util.AppSettings;
import com.zalvabex.doubletaptoscreenoff.util.UsageAccessHelper;

/**
 * The main screen: a switch for each setting, the tap-mode and options buttons and the ad view.
 */
public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    AppSettings settings;
    AppLinks appLinks;
    /**
     * Built once in onCreate and shown again on every press of the options button.
     */
    Dialog optionsDialog;
    Button feedbackButton;
    Button changeLogButton;
    Button shareButton;
    Button moreAppsButton;
    Button rateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        settings = new AppSettings(this);
        appLinks = new AppLinks(this);
        setUpSwitch(R.id.screenOffSwitch, settings.isDoubleTapScreenOff());
        setUpSwitch(R.id.screenOnSwitch, settings.isDoubleTapScreenOn());
        setUpSwitch(R.id.startOnBootSwitch, settings.isStartOnBoot());
        setUpSwitch(R.id.showNotificationSwitch, settings.isShowNotification());
        findViewById(R.id.tapModeButton).setOnClickListener(this);
        findViewById(R.id.optionsButton).setOnClickListener(this);

        optionsDialog = new Dialog(this);
        optionsDialog.setTitle(R.string.options_button);
        optionsDialog.setContentView(R.layout.options_dialog);
        MainButtonListener buttonListener = new MainButtonListener(this);
        feedbackButton = setUpOptionButton(R.id.feedbackButton, buttonListener);
        changeLogButton = setUpOptionButton(R.id.changeLogButton, buttonListener);
        shareButton = setUpOptionButton(R.id.shareButton, buttonListener);
        moreAppsButton = setUpOptionButton(R.id.moreAppsButton, buttonListener);
        rateButton = setUpOptionButton(R.id.rateButton, buttonListener);

        // A running service already holds its windows and receivers, so it is only started when
        // it is not running.
        if (settings.isDoubleTapScreenOff() && DoubleTapService.instance == null) {
            startService(new Intent(this, DoubleTapService.class));
        }
        if (AdmobSupporter.isNetworkAvailable(this)) {
            new AdmobSupporter(this).loadAd();
        }
    }

    private void setUpSwitch(int id, boolean checked) {
        Switch settingSwitch = (Switch) findViewById(id);
        // setChecked runs before the listener is attached, so restoring a stored value never calls
        // onCheckedChanged and never restarts the service from onCreate.
        settingSwitch.setChecked(checked);
        settingSwitch.setOnCheckedChangeListener(this);
    }

    private Button setUpOptionButton(int id, MainButtonListener listener) {
        // The buttons belong to the dialog's layout, not the activity's, so they are found through
        // optionsDialog. This works only because its content view was set beforehand.
        Button button = (Button) optionsDialog.findViewById(id);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * The service reads the settings in onStartCommand, so it is stopped and started again.
     */
    private void restartService(boolean start) {
        Intent intent = new Intent(this, DoubleTapService.class);
        // Stopping comes first so that a start always meets a fresh service. Stopping a service
        // that is not running simply does nothing, so turning screen-off off works whether or not
        // it runs.
        stopService(intent);
        if (start) {
            startService(intent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The screen-off switch starts or stops the service outright. The other three only restart
        // it when an instance already runs. The final else stands for the notification switch, the
        // only other switch given this listener.
        int id = button.getId();
        if (id == R.id.screenOffSwitch) {
            settings.setDoubleTapScreenOff(checked);
            if (checked) {
                showScreenOffPrompts();
            }
            // Example: checking stores true, then stops and starts the service while the prompts
            // are still open. Unchecking stores false, then stops it without starting it again.
            restartService(checked);
            return;
        }
        if (id == R.id.screenOnSwitch) {
            settings.setDoubleTapScreenOn(checked);
        } else if (id == R.id.startOnBootSwitch) {
            settings.setStartOnBoot(checked);
        } else {
            settings.setShowNotification(checked);
        }
        // A change made while the service is stopped is only stored, and is read at its next
        // start.
        if (DoubleTapService.instance != null) {
            restartService(true);
        }
    }

    private void showScreenOffPrompts() {
        // Without usage access the foreground app is unknown, and taps lock only over the keyguard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !UsageAccessHelper.hasUsageStatsPermission(this)) {
            // Both prompts can appear together, since each check runs on its own.
            new AlertDialog.Builder(this).setTitle(R.string.usage_access_title)
                    .setMessage(R.string.usage_access_message)
                    .setPositiveButton(R.string.usage_access_button, new UsageAccessListener(this))
                    .show();
        }
        // The how-to prompt returns every time screen-off is turned on, until its button records
        // dontShowAgain.
        if (!settings.isDontShowAgain()) {
            new AlertDialog.Builder(this).setTitle(R.string.how_to_title)
                    .setMessage(R.string.how_to_message)
                    .setPositiveButton(R.string.how_to_button, new EnableListener(this))
                    .show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tapModeButton) {
            // ModeChoiceListener maps index 0 to two taps and any other to three.
            new AlertDialog.Builder(this).setTitle(R.string.tap_mode_button)
                    .setSingleChoiceItems(R.array.tap_modes, settings.getTapTimes() == 2 ? 0 : 1,
                            new ModeChoiceListener(this))
                    .show();
        } else {
            optionsDialog.show();
        }
    }

    /**
     * Shows an HTML page from the app's assets in a dialog.
     */
    void showHtmlPage(String page) {
        WebView webView = new WebView(this);
        webView.loadUrl("file:///android_asset/" + page);
        new AlertDialog.Builder(this).setView(webView).show();
    }
}
