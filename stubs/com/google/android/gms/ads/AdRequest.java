package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdRequest: a banner request that carries nothing, as no ad is loaded.
 */
public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
