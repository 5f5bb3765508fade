package com.jalvelia.android.common.comobjects;

/**
 * Base of the response holders of the request objects.
 */
public class ComBasicResponse {
}
