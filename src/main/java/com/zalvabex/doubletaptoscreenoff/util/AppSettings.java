package com.zalvabex.doubletaptoscreenoff.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "tap_tap_lock_screen" preferences file. The key strings are what gets stored,
 * so renaming one loses the saved value and falls back to its default.
 */
public class AppSettings {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences("tap_tap_lock_screen", Context.MODE_PRIVATE);
        // One editor is reused for every write. Each setter applies right away; apply() updates
        // memory at once and writes to disk asynchronously, so a read straight after sees the new
        // value.
        editor = prefs.edit();
    }

    public void setTapTimes(int tapTimes) {
        editor.putInt("TAP_TIMES", tapTimes);
        editor.apply();
    }

    /**
     * @param value <code>true</code> to detect double tap screen on, <code>false</code> to unable double tap screen on
     */
    public void setDoubleTapScreenOn(boolean value) {
        editor.putBoolean("DOUBLE_TAP_SCREEN_ON", value);
        editor.apply();
    }

    /**
     * Check is enable double tap screen on
     *
     * @return <code>true</code> if   enable , <code>false</code> is disable
     */
    public boolean isDoubleTapScreenOn() {
        return prefs.getBoolean("DOUBLE_TAP_SCREEN_ON", false);
    }

    /**
     * @param value <code>true</code> to detect double tap screen off, <code>false</code> to unable double tap screen off
     */
    public void setDoubleTapScreenOff(boolean value) {
        editor.putBoolean("DOUBLE_TAP_SCREEN_OFF", value);
        editor.apply();
    }

    /**
     * Check is enable double tap screen off
     *
     * @return <code>true</code> if   enable , <code>false</code> is disable
     */
    public boolean isDoubleTapScreenOff() {
        return prefs.getBoolean("DOUBLE_TAP_SCREEN_OFF", false);
    }

    /**
     * @param value <code>true</code> to start service on boot, <code>false</code> to unable start service on boot
     */
    public void setStartOnBoot(boolean value) {
        editor.putBoolean("START_ON_BOOT", value);
        editor.apply();
    }

    /**
     * Check is enable start on boot
     *
     * @return <code>true</code> if   start on boot , <code>false</code> is disable
     */
    public boolean isStartOnBoot() {
        return prefs.getBoolean("START_ON_BOOT", false);
    }

    /**
     * @param value <code>true</code> to show notification, else <code>false</code>
     */
    public void setShowNotification(boolean value) {
        editor.putBoolean("SHOW_NOTIFICATION", value);
        editor.apply();
    }

    /**
     * Check is showing notification
     *
     * @return <code>true</code> if   showing notification , <code>false</code> is hiding
     */
    public boolean isShowNotification() {
        // Notification defaults to shown, while every other boolean flag here defaults to off.
        return prefs.getBoolean("SHOW_NOTIFICATION", true);
    }

    /**
     * Get tap times when detect
     *
     * @return Tap times when detect
     */
    public int getTapTimes() {
        // Defaults to 3 until setTapTimes stores a value. No range check is made on read or write.
        return prefs.getInt("TAP_TIMES", 3);
    }

    /**
     * @param value <code>true</code> to remember when user rating app, else <code>false</code>
     */
    public void setRatingApp(boolean value) {
        editor.putBoolean("RATING_APP", value);
        editor.apply();
    }

    public void setDontShowAgain(boolean value) {
        editor.putBoolean("DONT_SHOW_AGAIN", value);
        editor.apply();
    }

    public boolean isRatingApp() {
        return prefs.getBoolean("RATING_APP", false);
    }

    public void setDisableWhenHasCall(boolean value) {
        editor.putBoolean("DISABLE_WHEN_HAS_CALL", value);
        editor.apply();
    }

    public boolean isDontShowAgain() {
        return prefs.getBoolean("DONT_SHOW_AGAIN", false);
    }

    public boolean isDisableWhenHasCall() {
        return prefs.getBoolean("DISABLE_WHEN_HAS_CALL", false);
    }
}
