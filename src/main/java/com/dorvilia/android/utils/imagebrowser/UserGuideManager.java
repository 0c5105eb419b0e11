/*
 * Answers, once per key, whether that key is being seen for the first time, keeping the flags in a
 * private SharedPreferences file that every instance shares.
 */
package com.dorvilia.android.utils.imagebrowser;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvilia.android.utils.MyApplication;

public class UserGuideManager {

    SharedPreferences mSharedp;

    private static UserGuideManager mInstance = null;

    public static UserGuideManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserGuideManager();
        }
        return mInstance;
    }

    public UserGuideManager() {
        mSharedp = MyApplication.getContextObject().getSharedPreferences("sqlite_first_start", Context.MODE_PRIVATE);
    }

    public boolean isFirst(String name) {
        // An absent key reads as true; commit() writes before it returns, so every later call gets
        // false.
        boolean isFirst = mSharedp.getBoolean(name, true);
        if (isFirst) {
            mSharedp.edit().putBoolean(name, false).commit();
        }
        return isFirst;
    }

}
