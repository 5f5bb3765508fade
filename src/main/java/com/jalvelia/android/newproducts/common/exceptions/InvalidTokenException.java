/*
 * Raised by both social sign-in request objects when the server answers 403.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class InvalidTokenException extends AndroidException {

	public InvalidTokenException(Context context, String message) {
		super(context, message);
	}
}
