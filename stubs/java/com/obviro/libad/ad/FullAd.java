package com.obviro.libad.ad;

import android.content.Context;

/** Stand-in for the ad service, which is not rebuilt: its full-screen ad never loads. */
public class FullAd {

    public FullAd(Context context, int placementId, FullAdType type) {
    }

    public void load(Context context, AdListener listener) {
        listener.onAdFailed();
    }

    public void show() {
    }

    public void destroy() {
    }
}
