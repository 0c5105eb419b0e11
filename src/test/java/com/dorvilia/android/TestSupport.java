package com.dorvilia.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvilia.backend.BackendServer;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helper: the backend stand-in in-process on a free port (the app's base address points at
 * it), fresh app singletons for each test, and waiting on the main looper.
 */
public class TestSupport {

    private static HttpServer server;

    /** Starts the backend once and points the app at it; call before the app's first request. */
    public static String startServer() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("dorvilia.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
        resetSingletons();
        return System.getProperty("dorvilia.server");
    }

    /** The app keeps singletons in statics; a test starts from none, as a fresh start of the app would. */
    public static void resetSingletons() throws Exception {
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

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, as answers from the server arrive. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
