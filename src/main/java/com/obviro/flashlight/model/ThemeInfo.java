/*
 * Holds one entry of the theme server's info list: only its ad flag, fixed when it is built.
 */
package com.obviro.flashlight.model;

public class ThemeInfo {

    private final boolean hasAd;

    public ThemeInfo(boolean hasAd) {
        this.hasAd = hasAd;
    }

    public boolean hasAd() {
        return hasAd;
    }
}
