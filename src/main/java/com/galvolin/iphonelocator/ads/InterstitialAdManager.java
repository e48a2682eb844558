/*
 * Decides on each request whether the banner is hidden, and on those requests it shows a preloaded
 * interstitial ad instead. A request counter sets how often this happens, and a disabled flag
 * turns it off. The interstitial is loaded at construction and loaded again whenever it is not
 * ready.
 */
package com.galvolin.iphonelocator.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {
    private AdView adView;
    private Activity activity;
    private InterstitialAd interstitial;
    private boolean adHidden;
    private int requestCount = 0;
    private boolean disabled;

    public InterstitialAdManager(Activity activity, AdView adView) {
        this.adView = adView;
        this.activity = activity;
        interstitial = new InterstitialAd(activity);
        interstitial
                .setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        if (!interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    private boolean refreshAdVisibility() {
        // Count 0 shows the banner. Up to 48, every 8th count hides it (8, 16 … 48); up to 100,
        // every 10th (50, 60 … 100); after that, every 14th (112, 126 …).
        if (requestCount == 0) {
            adHidden = false;
        } else if (requestCount <= 48) {
            adHidden = requestCount % 8 == 0;
        } else if (requestCount <= 100) {
            adHidden = requestCount % 10 == 0;
        } else {
            adHidden = requestCount % 14 == 0;
        }
        // The counter is incremented after the check, so the next call tests the next count.
        requestCount++;
        // Rebuilt here after clearInterstitial, so the isLoaded check in showInterstitial, which
        // runs after this method, finds an object.
        if (interstitial == null) {
            interstitial = new InterstitialAd(activity);
            interstitial
                    .setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        }

        if (!interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }

        if (!adHidden) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.INVISIBLE);
        }
        return adHidden;
    }

    public void showInterstitial() {
        // The && short-circuits: when the manager is disabled, the counter does not advance and
        // the banner is not touched. Otherwise the interstitial shows only on counts that hide the
        // banner, and only if it is loaded.
        if (!disabled && refreshAdVisibility() && interstitial.isLoaded()) {
            interstitial.show();
        }
    }


    public void clearInterstitial() {
        // The next refreshAdVisibility call builds a new interstitial and loads it.
        interstitial = null;
    }
}
