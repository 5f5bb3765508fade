/*
 * Subclass of AndroidException that adds no behaviour; callers distinguish it by type.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class InvalidParamException extends AndroidException {

	public InvalidParamException(Context context, String message) {
		super(context, message);
	}
}
