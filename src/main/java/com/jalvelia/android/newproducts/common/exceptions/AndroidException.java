package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;
import android.util.Log;

/**
 * Base of the errors a request object raises from readResponse(). The caller shows its own
 * dialog; execute() only records the error.
 */
public class AndroidException extends Exception {

	private static final String TAG = "AndroidException";

	public AndroidException(Context context, String message) {
		super(message);
	}

	/**
	 * Handle the error: it is only logged, since the context the callers pass may be null or the
	 * Application.
	 */
	public void execute() {
		Log.e(TAG, getClass().getSimpleName() + (getMessage() != null ? ": " + getMessage() : ""));
	}
}
