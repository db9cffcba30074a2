/*
 * Stand-in for Google Mobile Ads, which no registry reachable here serves: a plain ad service with
 * no ad to serve. Every load answers onAdFailedToLoad (no fill), posted on the main looper.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
