package com.google.android.gms.common.api;

/**
 * Stand-in for com.google.android.gms.common.api.Scope: an OAuth scope a GoogleApiClient asks for.
 */
public class Scope {

	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}
}
