package com.ralrito.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens pages in a Custom Tab, or through a fallback when no browser on the device can show one.
 */
public class CustomTabActivityHelper {

    /**
     * Opens the uri in a Custom Tab of a browser that supports them (the default browser first);
     * when none does, the fallback opens it.
     *
     * @param activity         The activity that opens the page
     * @param customTabsIntent The Custom Tab to open
     * @param uri              The uri to open
     * @param fallback         Opens the uri when no Custom Tab can be shown
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent,
                                     Uri uri, CustomTabFallback fallback) {
        PackageManager pm = activity.getPackageManager();
        List<String> browsers = new ArrayList<String>();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        for (ResolveInfo info : pm.queryIntentActivities(browserIntent, 0)) {
            browsers.add(info.activityInfo.packageName);
        }

        // The library keeps the packages among these that offer the Custom Tabs service.
        String packageName = CustomTabsClient.getPackageName(activity, browsers);

        if (packageName == null) {
            fallback.openUri(activity, uri);
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * Opens the uri when no Custom Tab can be shown.
     */
    public interface CustomTabFallback {
        /**
         * @param activity The activity that wants to open the uri
         * @param uri      The uri to be opened
         */
        void openUri(Activity activity, Uri uri);
    }
}
