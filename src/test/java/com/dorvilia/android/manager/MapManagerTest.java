/*
 * Robolectric tests of the MapManager singleton's location requests, recording each result the
 * listener receives: either the location or the string "fail". With a platform location set, two
 * requests made before the main looper runs give one success. With no location, each request
 * fails, and a later request reports again.
 */
package com.dorvilia.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.dorvilia.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {

    /**
     * Holds each callback's result in the order received.
     */
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        MapManager.getInstance().setOnLocationResultListener(new MapManager.OnLocationResultListener() {
            @Override
            public void OnLocatedSuccess(AMapLocation aMapLocation) {
                results.add(aMapLocation);
            }

            @Override
            public void OnLocatedFail() {
                results.add("fail");
            }
        });
    }

    @Test
    public void reportsThePlatformFix() {
        TestSupport.fix(31.2397, 121.4906);
        MapManager.getInstance().startLocate();
        // The second request arrives while the first is still pending, and the count of one shows
        // that it adds no second callback.
        MapManager.getInstance().startLocate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(31.2397, ((AMapLocation) results.get(0)).getLatitude(), 1e-9);
    }

    @Test
    public void reportsFailureWithoutAFixAndCanLocateAgain() {
        MapManager.getInstance().startLocate();
        shadowOf(Looper.getMainLooper()).idle();
        // Locating again after a failure must report again, so the count reaches two.
        MapManager.getInstance().startLocate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        assertTrue(results.get(0).equals("fail") && results.get(1).equals("fail"));
    }
}
