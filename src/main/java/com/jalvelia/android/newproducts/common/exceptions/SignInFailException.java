/*
 * Raised by the sign-in objects for unexpected codes not mapped to another exception.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class SignInFailException extends AndroidException {

	public SignInFailException(Context context, String message) {
		super(context, message);
	}
}
