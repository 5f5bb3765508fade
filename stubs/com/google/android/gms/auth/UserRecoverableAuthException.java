package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for com.google.android.gms.auth.UserRecoverableAuthException: a token request the user could fix
 * through the intent; GoogleAuthUtil here never throws it.
 */
public class UserRecoverableAuthException extends GoogleAuthException {

	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
