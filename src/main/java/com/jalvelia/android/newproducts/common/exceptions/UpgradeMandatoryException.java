/*
 * Raised by readResponse when an expected answer's upgrade status is mandatory, before the
 * recommended flag is stored.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class UpgradeMandatoryException extends AndroidException {

	public UpgradeMandatoryException(Context context, String message) {
		super(context, message);
	}
}
