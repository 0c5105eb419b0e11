/*
 * Stand-in for Umeng analytics: events and page visits are recorded in memory on this device.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final List<String> events = new ArrayList<String>();

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onResume(Context context) {
        events.add("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        events.add("pause:" + context.getClass().getSimpleName());
    }

    /**
     * Empty here; Umeng's version fetches online config parameters.
     */
    public static void updateOnlineConfig(Context context) {
    }

    public static void onKillProcess(Context context) {
        events.clear();
    }
}
