package com.google.android.gms.auth;

/**
 * Stand-in for com.google.android.gms.auth.GoogleAuthException: a failed token request; GoogleAuthUtil here never
 * throws it.
 */
public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
