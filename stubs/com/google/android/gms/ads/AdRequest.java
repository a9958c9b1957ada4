package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads request (see InterstitialAd).
 */
public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
