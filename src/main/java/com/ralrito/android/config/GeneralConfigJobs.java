/*
 * Holds fixed app identity values and device details. The device values are read from
 * android.os.Build once, when the class is first initialized, so they stay the same for the life
 * of the process.
 */
package com.ralrito.android.config;

import android.os.Build;

public class GeneralConfigJobs {

    /**
     * A market: scheme URI that names the app's package, used to open its store listing.
     */
    public static final String CJ_MARKET_APP_NAME = "market://details?id=com.ralrito.android";
    public static final String CJ_APP_NAME	= "ralrito";
    public static final String CJ_VERSION	=  "5.0.17";
    public static final String CJ_BUILD	=  "62";
    public static final String CJ_OS_NAME	= "Android";

    public static final String CJ_DEVICE_NAME	= Build.DEVICE;
    public static final String CJ_DEVICE_MODEL = Build.MODEL;
    public static final String CJ_OS_VERSION	= Build.VERSION.RELEASE;
    public static final String CJ_OS_DISPLAY	= Build.DISPLAY;

    public static final String PUSH_SENDER_JOBS = "YOUR_PUSH_SENDER_ID";
    public static final String FLAG_PATH = "images/flags/";
}
