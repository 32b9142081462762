package com.obviro.libad.ad;

/** Stand-in for the ad service's listener (see FullAd). */
public interface AdListener {
    void onAdLoaded();

    void onAdFailed();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();
}
