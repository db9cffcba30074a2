/*
 * Stand-in for Google Mobile Ads, which no registry reachable here serves: a plain ad service with
 * no ad to serve. Every load answers onAdFailedToLoad (no fill), posted on the main looper.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
