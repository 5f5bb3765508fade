package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdListener: ad events, never fired here since no ad is loaded.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
