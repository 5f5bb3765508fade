package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for com.google.android.gms.common.ConnectionResult: the SUCCESS code, and a failed connection whose
 * resolution (the sign-in a user would go through) runs at once when started.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;

	private final Runnable resolution;

	/** Stand-in only: a failed connection; resolution may be null when there is none. */
	public ConnectionResult(Runnable resolution) {
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		resolution.run();
	}
}
