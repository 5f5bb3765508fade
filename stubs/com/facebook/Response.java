package com.facebook;

/**
 * Stand-in for com.facebook.Response: the reply to a Request; the app reads nothing from it.
 */
public class Response {

	Response() {
	}
}
