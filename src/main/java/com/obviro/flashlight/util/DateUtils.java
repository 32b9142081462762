/*
 * Counts whole days elapsed since a millisecond timestamp; toDays truncates, so 47 hours gives 1.
 */
package com.obviro.flashlight.util;

import java.util.concurrent.TimeUnit;

public class DateUtils {

    /** Whole days from then to now. */
    public static int daysSince(long ms) {
        return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - ms);
    }
}
