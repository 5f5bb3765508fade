/*
 * Raised by readResponse when sendRequest caught an exception and recorded no answer.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class NetworkErrorException extends AndroidException {

	public NetworkErrorException(Context context, String message) {
		super(context, message);
	}
}
