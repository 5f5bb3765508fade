package com.facebook;

/**
 * Stand-in for com.facebook.FacebookException: a Facebook login error; the stand-in login never fails, so none is
 * thrown.
 */
public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
