/*
 * Sends analytics events through StatisticsAgent with the application as context, passing the int
 * argument on as its decimal string. FlashlightApp.onCreate must have run first, since getApp
 * returns null before then.
 */
package com.obviro.flashlight.util;

import com.obviro.flashlight.FlashlightApp;
import com.obviro.statistic.StatisticsAgent;

public class EventReporter {

    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(String id, int resId, String value) {
        StatisticsAgent.onEvent(FlashlightApp.getApp(), id, String.valueOf(resId), value);
    }

    public void reportWithExtras(String id, int resId, String a, String b, String c) {
        StatisticsAgent.onEventWithExtras(FlashlightApp.getApp(), id, String.valueOf(resId), a, b, c);
    }
}
