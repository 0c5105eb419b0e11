/*
 * Stand-in for a ShareSDK sign-in platform. authorize() completes, on the main looper, with an
 * openid made once and kept per install; there is no real sign-in service behind it.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;

    private final PlatformDb db;
    private PlatformActionListener listener;
    private boolean sso = true;

    protected Platform(Context context) {
        db = new PlatformDb(context.getSharedPreferences("sharesdk_" + getName(), Context.MODE_PRIVATE));
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return !"".equals(db.get("openid"));
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
        sso = !disable;
    }

    public void authorize() {
        if ("".equals(db.get("openid"))) {
            db.put("openid", UUID.randomUUID().toString().replace("-", ""));
            db.put("nickname", getName() + "用户");
        }
        final HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("openid", db.get("openid"));
        res.put("sso", sso);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, res);
                }
            }
        });
    }
}
