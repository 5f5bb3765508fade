package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdSize: only the SEARCH size the search ads are given.
 */
public class AdSize {

	public static final AdSize SEARCH = new AdSize();

	private AdSize() {
	}
}
