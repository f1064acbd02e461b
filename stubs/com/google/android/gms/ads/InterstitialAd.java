package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads): an ad that never
 * loads, so isLoaded() stays false and show() has nothing to show.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /** Ignored: no ad is ever shown, so the listener would never be called. */
    public void setAdListener(AdListener listener) {
    }
}
