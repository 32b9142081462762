package com.obviro.libad.ad;

/** Stand-in for the ad service's ad kinds (see FullAd). */
public enum FullAdType {
    AppInner
}
