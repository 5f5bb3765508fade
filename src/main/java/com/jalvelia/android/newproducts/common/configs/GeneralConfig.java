/*
 * Device name and OS release string, read once from android.os.Build.
 */
package com.jalvelia.android.newproducts.common.configs;

import android.os.Build;

public class GeneralConfig {

    public static final String NP_DEVICE_NAME	= Build.DEVICE;
    public static final String NP_OS_VERSION	= Build.VERSION.RELEASE;
}
