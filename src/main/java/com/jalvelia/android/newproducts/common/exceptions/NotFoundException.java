/*
 * Subclass of AndroidException that adds no behaviour; callers distinguish it by type.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class NotFoundException extends AndroidException {

	public NotFoundException(Context context, String message) {
		super(context, message);
	}
}
