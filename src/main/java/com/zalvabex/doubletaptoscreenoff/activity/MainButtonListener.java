/*
 * Routes clicks from the main screen's option buttons by comparing the clicked view's id with each
 * button's id on MainActivity, then runs the matching link or page action through appLinks or
 * showHtmlPage.
 */
package com.zalvabex.doubletaptoscreenoff.activity;

import android.view.View;

class MainButtonListener implements View.OnClickListener{
    final MainActivity activity;

    MainButtonListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == activity.feedbackButton.getId()){
            activity.appLinks.sendFeedback();
        }else if(id == activity.changeLogButton.getId()){
            activity.showHtmlPage("change_log.html");
        }else if(id == activity.shareButton.getId()){
            activity.appLinks.shareApp(activity.getPackageName());
        }else if(id == activity.moreAppsButton.getId()){
            activity.appLinks.openMoreApps();
        }else if (id == activity.rateButton.getId()){
            activity.appLinks.openStorePage(activity.getPackageName());
        }
        // Runs after every click, even one matching no button, so the options dialog closes
        // whenever it exists.
        if(activity.optionsDialog != null){
            activity.optionsDialog.dismiss();
        }
    }
}
