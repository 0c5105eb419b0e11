package com.dorvilia.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Screens without the system title bar; each subclass builds its view in onCreateView.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any setContentView, so it runs ahead of onCreateView, where subclasses
        // set their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        onCreateView();
    }

    protected abstract void onCreateView();
}
