package com.obviro.statistic;

import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics service, which can't be had here: it logs each event. */
public class StatisticsAgent {

    public static void onEvent(Context context, String id, String a, String b) {
        Log.i("StatisticsAgent", id + " " + a + " " + b);
    }

    public static void onEventWithExtras(Context context, String id, String a, String b, String c, String d) {
        Log.i("StatisticsAgent", id + " " + a + " " + b + " " + c + " " + d);
    }
}
