/*
 * Raised by GenericComObject.readResponse for a 503 answer, before any other status check.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class DatabaseMaintenanceException extends AndroidException {

	public DatabaseMaintenanceException(Context context, String message) {
		super(context, message);
	}
}
