/*
 * Stand-in for Google Mobile Ads (the ad service cannot be reached here): a plain banner view and
 * an interstitial that loads and shows without any network.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
