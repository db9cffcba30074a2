/*
 * Stand-in for Google Mobile Ads, which no registry reachable here serves: a plain ad service with
 * no ad to serve. Every load answers onAdFailedToLoad (no fill), posted on the main looper.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
