/*
 * Stand-in for the Google Mobile Ads AdRequest and its Builder. Ads are not rebuilt here:
 * it only carries the members the app calls and requests nothing.
 */
package com.google.android.gms.ads;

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
