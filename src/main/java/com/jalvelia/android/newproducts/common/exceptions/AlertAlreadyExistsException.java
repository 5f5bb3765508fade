/*
 * Subclass of AndroidException that adds no behaviour; only its type tells callers the error
 * apart.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class AlertAlreadyExistsException extends AndroidException {

	public AlertAlreadyExistsException(Context context, String message) {
		super(context, message);
	}
}
