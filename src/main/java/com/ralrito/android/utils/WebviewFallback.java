package com.ralrito.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralrito.android.view.JobDetailWebView;

/**
 * This is the WebviewFallback helper for Custom Tabs class
 *
 */
public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {

    /**
     * This is the openUri method
     *
     * @param activity The activity that wants to open the Uri
     * @param uri      The uri to be opened by the fallback
     */
    @Override
    public void openUri(Activity activity, Uri uri) {
        // Opens the page in the app's own JobDetailWebView when a Custom Tab cannot be used.
        Intent intent = new Intent(activity, JobDetailWebView.class);
        // The URL is passed as a string under the "url" extra key.
        intent.putExtra("url", uri.toString());

        activity.startActivity(intent);
    }
}
