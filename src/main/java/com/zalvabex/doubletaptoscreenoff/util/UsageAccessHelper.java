/*
 * Checks through app ops whether the app has been granted usage stats access, and opens the system
 * settings screen where the user can grant it.
 */
package com.zalvabex.doubletaptoscreenoff.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class UsageAccessHelper {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts; any other mode yields false.
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void openUsageAccessSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // NEW_TASK lets the intent start from a non-activity context such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
