/*
 * HTTP verbs RestClient.execute sends, by their constant names.
 */
package com.jalvelia.android.newproducts.common.REST;

public enum RequestMethod {
	GET,
	POST,
	PUT,
	DELETE
}
