package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads listener (see InterstitialAd).
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
