/*
 * Provides a static device check, isTabletDevice, which returns false on every API level, so any
 * caller's tablet-specific branch is never taken.
 */
package com.jalvelia.android.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class DeviceUtils {
	
	private static final String TAG = "DeviceUtils";
	
	// Tablet detection is disabled: always reports a non-tablet device.
	public static boolean isTabletDevice(Context context) {
	    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
	        Configuration con = context.getResources().getConfiguration();
	    	return false;
	    }
	    else{
	    	return false;
	    }
	}


}
