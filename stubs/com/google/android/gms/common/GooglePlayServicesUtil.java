package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil: Play services are always reported available.
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}
}
