// Stand-in for the Google Mobile Ads SDK (see MobileAds): a full-screen ad that is loaded once
// asked for and used up once shown; a user's click on the shown ad goes to its AdListener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
