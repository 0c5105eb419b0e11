/*
 * Parses JSON text into an instance of the given class with a new Gson.
 */
package com.dorvilia.android.utils;

import com.google.gson.Gson;

public class GsonUtils {

    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        return new Gson().fromJson(gsonString, cls);
    }
}
