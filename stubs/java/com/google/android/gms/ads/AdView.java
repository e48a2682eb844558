/*
 * Stand-in for Google Mobile Ads (the ad service cannot be reached here): a plain banner view and
 * an interstitial that loads and shows without any network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** The banner: a grey strip that reads "Ad" once an ad is loaded. */
public class AdView extends TextView {
	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0x60, 0x60, 0x60));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Shows "Ad" at once and ignores the request; the real AdView loads asynchronously over the
	 * network.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad");
	}

	public void destroy() {
		setText("");
	}
}
