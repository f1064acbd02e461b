package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads): there are no ads here.
 */
public class MobileAds {

    private MobileAds() { }

    public static void initialize(Context context) {
    }
}
