/*
 * Raised by GenericComObject.readResponse for any 401 answer, before handleCustomError is reached.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class InvalidCredentialsException extends AndroidException {

	public InvalidCredentialsException(Context context, String message) {
		super(context, message);
	}
}
