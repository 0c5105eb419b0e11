/*
 * A lazily created singleton returns a random UUID string stored under "uuid" in the "user_info"
 * preferences, creating and saving it on first call.
 */
package com.dorvilia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One id for this install, made on first use and kept in the preferences.
 */
public class GetUUIdUtil {

    private static GetUUIdUtil mInstance = null;

    public static GetUUIdUtil getInstance() {
        if (mInstance == null) {
            mInstance = new GetUUIdUtil();
        }
        return mInstance;
    }

    public String getUUId() {
        SharedPreferences sp = MyApplication.getContextObject().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        // An empty stored value means none yet; commit writes synchronously so the next call reads
        // the same id.
        if ("".equals(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
