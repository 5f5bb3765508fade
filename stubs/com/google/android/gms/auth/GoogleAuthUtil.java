package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for com.google.android.gms.auth.GoogleAuthUtil: hands back an OAuth token for the account:
 * "google-token:" followed by the account name, whatever the scope.
 */
public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		return "google-token:" + accountName;
	}
}
