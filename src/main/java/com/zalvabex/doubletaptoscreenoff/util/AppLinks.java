package com.zalvabex.doubletaptoscreenoff.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvabex.doubletaptoscreenoff.R;

/**
 * Starts the activities behind the options buttons: mail, share and the store's pages.
 */
public class AppLinks {

    /**
     * Used both to read string resources and to start every activity.
     */
    private Context context;

    public AppLinks(Context context) {
        this.context = context;
    }

    public void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        context.startActivity(intent);
    }

    public void shareApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // packageName fills the format argument of share_text; the intent has no data URI, only
        // this extra.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, packageName));
        context.startActivity(intent);
    }

    public void openMoreApps() {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:" + context.getString(R.string.developer_name))));
    }

    public void openStorePage(String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)));
    }
}
