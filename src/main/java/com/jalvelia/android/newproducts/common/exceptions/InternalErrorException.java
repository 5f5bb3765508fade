/*
 * Subclass of AndroidException that adds no behaviour; callers tell it apart by its type.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class InternalErrorException extends AndroidException {

	public InternalErrorException(Context context, String message) {
		super(context, message);
	}
}
