package com.dorvilia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvilia.backend.BackendServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Test helper: the backend stand-in in-process on a free port (the app's base address points at
 * it), fresh app singletons for each test, and waiting on the main looper.
 */
public class TestSupport {

    /**
     * One server serves the whole JVM. port starts at 0, so the first start binds a free port, and
     * later starts reuse the port it got.
     */
    private static HttpServer server;
    private static int port;

    /** Starts the backend once and points the app at it; call before the app's first request. */
    public static String startServer() throws Exception {
        // Singletons are cleared before the server check, so every test gets fresh ones even when
        // the server is already running.
        resetSingletons();
        return base();
    }

    /** Starts the backend if it is not running; returns its base address. */
    public static String base() throws Exception {
        if (server == null) {
            server = BackendServer.start(port);
            port = server.getAddress().getPort();
            // This is set only on the first start; the address stays valid across restarts because
            // the port is kept.
            System.setProperty("dorvilia.server", "http://127.0.0.1:" + port + "/");
        }
        return System.getProperty("dorvilia.server");
    }

    /** Stops the backend; the next startServer() starts it again on the same port. */
    public static void stopServer() {
        server.stop(0);
        // Clearing the field makes the next base() start a new server on the kept port.
        server = null;
    }

    /** The app keeps singletons in statics; a test starts from none, as a fresh start of the app would. */
    public static void resetSingletons() throws Exception {
        // These static fields are set back to null by reflection; a renamed field fails with
        // NoSuchFieldException instead of being skipped.
        String[][] fields = {
                {"com.dorvilia.android.utils.CerGlobeMsgCenter", "mInstance"},
                {"com.dorvilia.android.utils.ProgressDialogUtil", "mInstance"},
                {"com.dorvilia.android.utils.imagebrowser.UserGuideManager", "mInstance"},
                {"com.dorvilia.android.usercenter.UserManager", "_instance"},
                {"com.dorvilia.android.usercenter.HotelCollectionManager", "_instance"},
                {"com.dorvilia.android.manager.MapManager", "mapManager"},
                {"com.dorvilia.android.hotel.HotelFragment", "cityList"},
                {"com.dorvilia.android.hotel.HotelFragment", "mCheckinString"},
                {"com.dorvilia.android.hotel.HotelFragment", "mCheckoutString"}};
        for (String[] f : fields) {
            set(Class.forName(f[0]), f[1], null);
        }
        set(Class.forName("com.dorvilia.android.utils.SharedPreferencesUtil"), "context",
                com.dorvilia.android.utils.MyApplication.getContextObject());
    }

    public static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        // The null receiver means only static fields can be set.
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, as answers from the server arrive. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The wait is capped at 15 seconds; the sleep below gives server threads time to answer
        // between idles.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idling, so pending looper work runs once even when
            // the condition already holds.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Whether one of the app's progress dialogs is still showing. */
    public static boolean progressShowing() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Gives the platform a GPS fix, which the location stand-in reports. */
    public static void fix(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) com.dorvilia.android.utils.MyApplication.getContextObject()
                .getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
    }

    /** Starts an activity with the given intent and waits for its first answers. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets pending answers from the server arrive: runs the looper while requests are in flight. */
    public static void settle() throws Exception {
        // This is a fixed 15 rounds of idle plus a 20 ms sleep, about 300 ms in all; slower
        // answers need waitFor.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs whatever the last sleep let arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) throws Exception {
        view.performClick();
        settle();
    }

    /** Waits until the list shows at least count rows (headers and footers included). */
    public static void waitForRows(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= count;
            }
        });
    }

    /** The first view under root whose text is the given text, or null. */
    public static View findText(View root, String text) {
        // The search is depth-first, with children in index order; the first match wins.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Posts a form to the backend directly, as a second party would; returns the answer's text. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // For status 400 and above the error stream is read, so the answer's text is returned
        // instead of an IOException.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The "\\A" delimiter reads the whole stream as one token; an empty body throws
        // NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** The fragment of the given class that the activity holds. */
    public static <T> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> cls) {
        // The first match in the fragment manager's order is returned; no match throws.
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static int users;

    /** Logs a new phone user in at the backend and keeps the login as LoginActivity does. */
    public static com.dorvilia.android.entities.EUserInfo login() throws Exception {
        // The number is 138 followed by eight digits: the counter plus (nanoTime % 1000) * 1000.
        // For example, count 1 and nanos ending in 437 give 437001, so 13800437001.
        String phone = String.format("138%08d", ++users + (int) (System.nanoTime() % 1000) * 1000);
        com.dorvilia.android.entities.EUserInfo user = com.dorvilia.android.entities.EUserInfo.getSelf(
                new org.json.JSONObject(post("user/login", "LoginId=" + phone + "&Type=phone&channel=test&promotinCode=")));
        com.dorvilia.android.usercenter.UserManager.getInstance().set_loginStatus(
                com.dorvilia.android.usercenter.UserManager.CerLoginStatus.HasLogin);
        com.dorvilia.android.usercenter.UserManager.getInstance().setUserInfo(user);
        // commit() writes synchronously, so the keys are stored before the test goes on.
        com.dorvilia.android.utils.MyApplication.getContextObject().getSharedPreferences("user_info", 0).edit()
                .putString("user_info_type", "phone").putString("user_info_login_id", phone)
                .putString("user_info_sessionid", user.sessionId).commit();
        return user;
    }

    /** The text of the EditText inside a ClearableEditText. */
    public static android.widget.EditText field(Activity activity, int id) {
        return (android.widget.EditText) activity.findViewById(id).findViewById(R.id.et_wyk);
    }

    /** Pulls a refresh layout down: calls its refresh listener as the gesture does. */
    public static void refresh(View layout) throws Exception {
        // This reads the private mListener of the support SwipeRefreshLayout; a layout with no
        // listener yields null and then a NullPointerException.
        Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }
}
