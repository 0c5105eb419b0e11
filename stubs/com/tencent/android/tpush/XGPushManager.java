/*
 * Stand-in for Tencent XG push (a push service that cannot be reached here). registerPush answers
 * onSuccess, on the main looper, with a device token made once and kept per install.
 * onActivityStarted returns a click result only when the activity's intent carries the push's
 * custom content, as the extra "custom_content"; else null. The extra is taken off the intent
 * when it is reported, so a click is reported once.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        if ("".equals(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).commit();
        }
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken, 0);
            }
        });
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        String custom = activity.getIntent() == null ? null
                : activity.getIntent().getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (custom == null) {
            return null;
        }
        activity.getIntent().removeExtra(EXTRA_CUSTOM_CONTENT);
        return new XGPushClickedResult(custom);
    }

    public static void onActivityStoped(Activity activity) {
        if (XGPushConfig.debug) {
            Log.d("TPush", "stopped " + activity.getClass().getSimpleName());
        }
    }
}
