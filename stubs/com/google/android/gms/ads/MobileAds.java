// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad network is
// reached; an ad counts as loaded once it is asked for, and showing it stands for one watched.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;
            private boolean loaded;

            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
                this.listener = listener;
            }

            @Override
            public void loadAd(String adUnitId, AdRequest request) {
                loaded = true;
            }

            @Override
            public boolean isLoaded() {
                return loaded;
            }

            @Override
            public void show() {
                if (!loaded) {
                    return;
                }
                loaded = false;
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                    listener.onRewardedVideoAdClosed();
                }
            }
        };
    }
}
