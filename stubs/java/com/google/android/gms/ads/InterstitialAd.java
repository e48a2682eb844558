/*
 * Stand-in for Google Mobile Ads (the ad service cannot be reached here): a plain banner view and
 * an interstitial that loads and shows without any network.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad: loading makes it ready, showing uses it up until it is loaded again. */
public final class InterstitialAd {
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		// Ready at once if a unit id is set; the real load finishes asynchronously.
		loaded = adUnitId != null;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
	}
}
