// Stand-in for the Google Mobile Ads SDK (see MobileAds): the reward of a video; nothing reads it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
