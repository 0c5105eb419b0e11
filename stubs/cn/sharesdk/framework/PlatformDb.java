/*
 * Stand-in for ShareSDK's per-platform store: what the sign-in gave, kept per install.
 */
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {

    private final SharedPreferences sp;

    PlatformDb(SharedPreferences sp) {
        this.sp = sp;
    }

    public String get(String key) {
        return sp.getString(key, "");
    }

    void put(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public String getUserName() {
        return get("nickname");
    }
}
