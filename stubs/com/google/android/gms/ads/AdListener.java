package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads): never called, as no ad
 * is ever shown.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
