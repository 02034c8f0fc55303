/*
 * Runs as a started service that keeps two overlay windows above other apps: a 1x1 watcher that
 * sees taps outside itself and a full-screen black layer shown after locking. onStartCommand
 * registers receivers once per instance, loads settings and the package list, and attaches the
 * watcher; ScreenOffTouchListener then counts taps and calls lockScreen and addScreenOnView, while
 * DoubleTapGestureListener and CallStateListener call hideScreenOn. Package-private fields such as
 * screenOnShown, inCall, doubleTapEnabled and ignoredPackages are state shared with those helper
 * listeners and receivers. onDestroy undoes the registrations and removes both windows.
 */
package com.zalvabex.doubletaptoscreenoff.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zalvabex.doubletaptoscreenoff.R;
import com.zalvabex.doubletaptoscreenoff.util.AppSettings;
import com.zalvabex.doubletaptoscreenoff.util.DeviceAdminHelper;
import com.zalvabex.doubletaptoscreenoff.activity.LockScreenAssistActivity;
import com.zalvabex.doubletaptoscreenoff.activity.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Provides all the functionality of the app
 * Using a TYPE_SYSTEM_ERROR window draws a layout on top of all other apps
 * Screen off view draws a 1x1 window on the top left corner which registers outside touches and locks the device
 * Screen on layout draws a full screen black view on top of all others, which is hidden using a double tap gesture
 */
public class DoubleTapService extends Service {

    //Stores the static singleton instance of the service
    public static DoubleTapService instance = null;
    /**
     * Action of the broadcast sent by the notification button; MonitorDoubleTapReceiver compares
     * against the same literal, so both must change together.
     */
    private static final String MONITOR_DOUBLE_TAP_INTENT = "MONITOR_DOUBLE_TAP";
    //The views to be added by the window manager on top of all others
    private View screenOffView;
    /**
     * Full-screen black layer; a null window token means it is not attached right now.
     */
    private RelativeLayout screenOnLayout;
    //The object responsible for locking the screen
    private DeviceAdminHelper lockController;
    //The service windows manager
    private WindowManager windowManager;
    //The broadcast receiver for package remove install
    private BroadcastReceiver packageReceiver;
    private BroadcastReceiver monitorReceiver;
    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver userPresentReceiver;
    /**
     * True from addScreenOnView until hideScreenOn; while true, triggerLock will not lock again.
     */
    boolean screenOnShown;
    /**
     * Flipped by the notification button; when false, taps never lock.
     */
    boolean doubleTapEnabled = true;
    //Is true if there is a phone call
    boolean inCall = false;
    /**
     * Packages whose presence in the foreground allows locking: system UI, this app and each home
     * launcher.
     */
    List<String> ignoredPackages;
    AppSettings settings;
    GestureDetectorCompat gestureDetector;
    /**
     * When true, triggerLock locks whatever app is in front, skipping the package check.
     */
    boolean alwaysLock;
    //Store the state of the in call phone
    private CallStateListener phoneListener;
    //The telephony manager of the in call phone state
    private TelephonyManager telephony;
    //Receiver for outgoing calls
    private BroadcastReceiver outgoingCallReceiver = new OutgoingCallReceiver(this);

    /**
     * Receivers are only built here; registerReceivers registers them, so onDestroy's unregister
     * calls rely on onStartCommand having run first.
     */
    public DoubleTapService() {
        //Create the receivers objects
        packageReceiver = new PackageChangeReceiver(this);
        monitorReceiver = new MonitorDoubleTapReceiver(this);
        screenReceiver = new ScreenStateReceiver(this);
        userPresentReceiver = new UserPresentReceiver(this);
    }

    /**
     * Registers every receiver and the call-state listener; onStartCommand calls it only on the
     * first start of an instance.
     */
    private void registerReceivers(){
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // not match them.
        packageFilter.addDataScheme("package");
        this.registerReceiver(packageReceiver, packageFilter);
        IntentFilter externalAppFilter = new IntentFilter();
        externalAppFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        externalAppFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        // The same receiver gets a second filter for external-storage app availability, since
        // those broadcasts carry no package URI and would fail the first filter.
        this.registerReceiver(packageReceiver, externalAppFilter);
        IntentFilter playFilter = new IntentFilter(MONITOR_DOUBLE_TAP_INTENT);
        this.registerReceiver(monitorReceiver, playFilter);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(screenReceiver, screenFilter);
        IntentFilter presentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        this.registerReceiver(userPresentReceiver, presentFilter);
        // Call-state changes come through TelephonyManager.listen, not a broadcast; they are
        // stopped with LISTEN_NONE in onDestroy.
        telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new CallStateListener(this);
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        IntentFilter outgoingFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        this.registerReceiver(outgoingCallReceiver, outgoingFilter);
    }

    private void addScreenOffView(){
        // A null token means the view is not attached, so repeated start commands do not add it
        // twice.
        if (screenOffView.getWindowToken() == null){
            // A 1x1 window that takes no focus; FLAG_WATCH_OUTSIDE_TOUCH delivers touches
            // elsewhere as ACTION_OUTSIDE events to its touch listener.
            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(1,1, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            mParams.gravity = Gravity.TOP | Gravity.START;
            windowManager.addView(screenOffView, mParams);
            // A fresh ScreenOffTouchListener, with a tap count of zero, is set each time the view
            // is attached.
            screenOffView.setOnTouchListener(new ScreenOffTouchListener(this));
        }
    }

    final void addScreenOnView(){
        if (screenOnLayout.getWindowToken() == null) {
            // Set before the window is added, so triggerLock sees the layer as shown from this
            // point.
            screenOnShown = true;
            // Full-screen layer that dims what is behind it, keeps and turns the screen on,
            // dismisses the keyguard and extends past the screen decor.
            WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    , PixelFormat.RGB_565);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                layoutParam.flags = layoutParam.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }
            // Brightness 0 drops the backlight to its lowest while the layer is up.
            layoutParam.screenBrightness = 0.0f;
            layoutParam.gravity = Gravity.TOP | Gravity.START;
            windowManager.addView(screenOnLayout, layoutParam);
            // The detector must exist before ScreenOnTouchListener receives touches, because that
            // listener forwards every event to it.
            gestureDetector = new GestureDetectorCompat(this, new DoubleTapGestureListener(this));
            screenOnLayout.setOnTouchListener(new ScreenOnTouchListener(this));
        }

    }
    private void removeScreenOnView(){
        // Does nothing if the layout was never inflated or is not attached.
        if (screenOnLayout != null && screenOnLayout.getWindowToken() != null) {
            try {
                windowManager.removeView(screenOnLayout);
            } catch (IllegalArgumentException e) {
                Log.d("DoubletapscreenOff", "removeScreenOnLayout: Error remove screen on layout " + e.getMessage());
            }
        }
    }
    private void removeScreenOffView(){
        if (screenOffView != null && screenOffView.getWindowToken() != null) {
            try {
                windowManager.removeView(screenOffView);
            } catch (IllegalArgumentException e) {
                Log.d("DoubletapscreenOff", "removeScreenOnLayout: Error remove screen off layout " + e.getMessage());
            }
        }
    }
    /**
     * The flag is cleared even when no view was attached, so locking is allowed again either way.
     */
    final void hideScreenOn(){
        screenOnShown = false;
        removeScreenOnView();
    }

    /**
     * Rebuilds the list in place on each start and on every package change broadcast.
     */
    final void refreshIgnoredPackages(){
        if(ignoredPackages == null){
            ignoredPackages = new ArrayList<>();
        }else{
            ignoredPackages.clear();
        }
        ignoredPackages.add("com.android.systemui");
        ignoredPackages.add(getPackageName());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = getPackageManager();
        // Every activity answering ACTION_MAIN with CATEGORY_HOME, that is each installed
        // launcher, is added; flag 0 applies no extra filter.
        List<ResolveInfo> packages = pm.queryIntentActivities(intent, 0);
        Iterator<ResolveInfo> iterator = packages.iterator();
        while(iterator.hasNext()){
            ResolveInfo info = iterator.next();
            ignoredPackages.add(info.activityInfo.packageName);
        }
    }

    /**
     * With device-admin rights the screen locks at once; without them LockScreenAssistActivity is
     * started instead.
     */
    final void lockScreen(){
        if(lockController.isAdminActive()){
            lockController.getDevicePolicyManager().lockNow();
        }else{
            launchLockAssistant();
        }
    }

    private void launchLockAssistant(){
        Intent intent = new Intent(this.getApplicationContext(), LockScreenAssistActivity.class);
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy(){
        //Clear the service instant holder
        instance = null;
        //Stop this service foreground
        stopForeground(true);
        // Each unregister call throws if its receiver was never registered on this instance.
        this.unregisterReceiver(packageReceiver);
        this.unregisterReceiver(monitorReceiver);
        this.unregisterReceiver(screenReceiver);
        this.unregisterReceiver(userPresentReceiver);
        //Unregister in call events
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        this.unregisterReceiver(outgoingCallReceiver);
        // Both windows are removed last, after the receivers stop delivering events.
        removeScreenOffView();
        removeScreenOnView();
    }

    /**
     * Returns the package judged to be in front, or null on Lollipop and later when no usage stats
     * are found.
     */
    final String getForegroundPackage(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            UsageStatsManager manager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long currentTime = System.currentTimeMillis();
            // Looks back 1000*3600 = 3,600,000 ms, the last hour.
            List<UsageStats> usageStats = manager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, currentTime -  1000*3600, currentTime);
            if (usageStats != null){
                SortedMap<Long, UsageStats> statsMap = new TreeMap<>();
                for(UsageStats stat : usageStats){
                    // Keyed by last use time, so lastKey picks the most recent; two stats with the
                    // same time keep the later one in the list.
                    statsMap.put(stat.getLastTimeUsed(), stat);
                }
                if(!statsMap.isEmpty()){
                    return statsMap.get(statsMap.lastKey()).getPackageName();
                }
            }
            // With null, triggerLock's contains check fails, so only alwaysLock can lead to a
            // lock.
            return null;
        }else{
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Before Lollipop, the top activity of the single most recent running task names the
            // foreground app.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
            return taskInfo.topActivity.getPackageName();
        }
    }

    /**
     * Builds the foreground notification whose button sends MONITOR_DOUBLE_TAP; it is shown at
     * start and whenever tapping is re-enabled.
     */
    final void showPlayNotification(){
        Resources resources = getResources();
        Intent intentPlay = new Intent();
        intentPlay.setAction(MONITOR_DOUBLE_TAP_INTENT);
        // Request code 1 with FLAG_UPDATE_CURRENT gives both notification versions the same
        // pending broadcast.
        PendingIntent playAction = PendingIntent.getBroadcast(this, 1, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setTicker(resources.getString(R.string.double_tap_ticker)).setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.click_to_configure)).setPriority(Notification.PRIORITY_MIN)
                .setSmallIcon(R.drawable.ic_touch_app_white_24dp).setContentIntent(createContentIntent())
                .addAction(R.drawable.ic_stat_av_play_arrow, resources.getString(R.string.double_tap_play),
                        playAction);
        Notification notification = notificationBuilder.build();
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;
        // Id 12345 is shared with showPauseNotification, so each call replaces the notification
        // already shown.
        this.startForeground(12345, notification);
    }

    final void showPauseNotification(){
        Resources resources = getResources();
        Intent intentPause = new Intent();
        intentPause.setAction(MONITOR_DOUBLE_TAP_INTENT);
        PendingIntent pauseAction = PendingIntent.getBroadcast(this, 1, intentPause, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setTicker(resources.getString(R.string.double_tap_ticker)).setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.click_to_configure)).setContentIntent(createContentIntent()).setSmallIcon(R.drawable.ic_touch_app_white_24dp)
                .setPriority(Notification.PRIORITY_MIN).addAction(R.drawable.ic_stat_av_pause, resources.getString(R.string.double_tap_pause),
                        pauseAction);
        Notification notification = notificationBuilder.build();
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;
        this.startForeground(12345, notification);
    }

    /**
     * Tapping the notification opens MainActivity; CLEAR_TOP brings back a running copy instead of
     * stacking a new one.
     */
    private PendingIntent createContentIntent(){
        Intent contentIntent = new Intent(this, MainActivity.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Runs on every start command, including a sticky restart after the process was killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start command keeps the receivers, listener and views of the running service.
        boolean firstStart = instance != this;
        instance = this;
        if (firstStart) {
            registerReceivers();
        }
        //Initialize of the following members
        settings = new AppSettings(this);
        lockController = new DeviceAdminHelper(this);
        refreshIgnoredPackages();
        // Must be set before addScreenOffView, which adds the window through it.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (firstStart) {
            // Views are inflated only on the first start, so an attached view is never swapped for
            // a new one.
            screenOffView = LayoutInflater.from(this).inflate(R.layout.double_tap_screen_off_layout, null);
            screenOnLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.black_screen, null);
        }
        // The watcher is only added when double-tap-to-lock is on.
        if(settings.isDoubleTapScreenOff()){
            addScreenOffView();
        }
        if(settings.isShowNotification()){
            showPlayNotification();
        }
        // START_STICKY asks the system to restart the service if it is killed.
        return START_STICKY;
    }


}
