package com.peltalor.smsplanning.stub;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it keeps the tracking id and the
 * screens reported to it, and logs each screen.
 */
public class Analytics {

    private static String trackingId;
    private static final List<String> screens = new ArrayList<>();

    public static void start(String id) {
        trackingId = id;
    }

    public static void screen(String name) {
        screens.add(name);
        Log.i("Analytics", trackingId + " screen: " + name);
    }

    public static List<String> getScreens() {
        return screens;
    }
}
