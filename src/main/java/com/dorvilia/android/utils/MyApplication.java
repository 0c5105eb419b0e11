package com.dorvilia.android.utils;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps its context for the helpers and sets up the image loader.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the application context, not an activity. It stays null until this method runs.
        context = getApplicationContext();
        // Must run before any displayImage call, such as the ones in the list adapters.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContextObject() {
        return context;
    }
}
