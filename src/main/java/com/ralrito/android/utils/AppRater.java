package com.ralrito.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This is the AppRater class
 *
 */
public class AppRater {

    // Prompt thresholds
    private static final int DAYS_UNTIL_PROMPT = 7; // 7 DIAS
    private static final int WEBVIEW_UNTIL_PROMPT = 3;

    /**
     * Counts one WebView visit and returns true when the rating prompt should be shown. All state
     * lives in the "appRater" preferences and is committed before returning, on both paths.
     */
    public static boolean raterActivated(final Context mContext, boolean isTablet) {
        final SharedPreferences prefs = mContext.getSharedPreferences(
                "appRater", 0);
        final SharedPreferences.Editor editor = prefs.edit();

        // Check if the last prompt time already exists (first time or after reset)
        Long date_lastPrompt = prefs.getLong("date_last_prompt", 0);
        // Zero means never stored, so the first call starts the wait at now and cannot prompt
        // until date_wait has passed.
        if (date_lastPrompt == 0) {
            date_lastPrompt = System.currentTimeMillis();
            editor.putLong("date_last_prompt", date_lastPrompt);
        }

        // Check if the last connection time already exists (first time or after reset)
        Long date_lastConnection = prefs.getLong("date_last_connection", 0);
        if (date_lastConnection == 0) {
            date_lastConnection = System.currentTimeMillis();
            editor.putLong("date_last_connection", date_lastConnection);
        }

        // 1000 * 60 * 30 = 1,800,000 ms.
        Long date_refresh = 1000 * 60 * 30L; // 30 MINUTES
        // Check last connection time, to reset number of connections after a predefined period

        Long userWebViews = prefs.getLong("user_web_views", 0);
        if (System.currentTimeMillis() >= date_lastConnection + date_refresh){
            editor.putLong("date_last_connection", System.currentTimeMillis());
            editor.putLong("user_web_views", 0);
            userWebViews = 0L;
        }

        // Add to local storage number of times in WebView
        userWebViews = userWebViews + 1;
        editor.putLong("user_web_views", userWebViews);


        // 1000 * 10 = 10,000 ms.
        Long date_wait = 1000 * 10L; // 10 SECONDS

        // Check if the app has been already evaluated
        if (prefs.getLong("stop_prompt", 0) == 0) {
            // Check if the waiting time has passed since the last prompt
            if (System.currentTimeMillis() >= date_lastPrompt + date_wait) {
                // Check of the number of access via WebView
                if (userWebViews > WEBVIEW_UNTIL_PROMPT) {
                    // The count must exceed WEBVIEW_UNTIL_PROMPT, so the fourth counted visit
                    // triggers it. The prompt time and counter restart, so the next prompt needs a
                    // new round of visits.
                    editor.putLong("date_last_prompt", System.currentTimeMillis());
                    editor.putLong("user_web_views", 0);
                    editor.commit();
                    return true;
                }
            }
        }

        editor.commit();
        return false;
    }

    /**
     * Restarts the wait and the visit count without stopping future prompts.
     */
    public static void resetPrompt(final Context mContext) {

        final SharedPreferences prefs = mContext.getSharedPreferences(
                "appRater", 0);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("date_last_prompt", System.currentTimeMillis());
        editor.putLong("user_web_views", 0);

        editor.commit();
    }

    /**
     * Once stop_prompt is 1, raterActivated never returns true again.
     */
    public static void stopPrompt(final Context mContext) {

        final SharedPreferences prefs = mContext.getSharedPreferences(
                "appRater", 0);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("stop_prompt", 1);

        editor.commit();
    }
}
