/*
 * Stand-in for ShareSDK (a sign-in and sharing service that cannot be reached here).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    static boolean started;

    public static void initSDK(Context context) {
        started = true;
    }

    public static void stopSDK(Context context) {
        started = false;
    }
}
