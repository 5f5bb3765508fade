/*
 * Raised by ComSignInFacebook when the sign-in answer has status 400.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class InvalidEmailException extends AndroidException {

	public InvalidEmailException(Context context, String message) {
		super(context, message);
	}
}
