/*
 * Holds the signed-in user's cjid, email and locale code, returned together with a sign-in token.
 */
package com.jalvelia.android.newproducts.common.models;

public class ClientUser {
	private int cjid;
	private String email;
	private String locale_code;

	public int getCjid() {
		return cjid;
	}

	public String getEmail() {
		return email;
	}

	public String getLocale_code() {
		return locale_code;
	}
}
