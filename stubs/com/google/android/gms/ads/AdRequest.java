package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads): an empty request.
 */
public class AdRequest {

    private AdRequest() { }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
