/*
 * Checks what the app keeps on the device through SharedPreferencesUtil, HotelCollectionManager,
 * UserGuideManager and UserManager, plus the ValiDataUtils input rules. Every test runs after
 * TestSupport.resetSingletons, and several then assert empty starting values: no city history, an
 * empty last city, id -1, no location and no login. Those assertions rely on that reset running
 * before each test, so state written by one test is not seen by the next.
 */
package com.dorvilia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.maps2d.model.LatLng;
import com.dorvilia.android.TestSupport;
import com.dorvilia.android.entities.EUserInfo;
import com.dorvilia.android.usercenter.HotelCollectionManager;
import com.dorvilia.android.usercenter.UserManager;
import com.dorvilia.android.utils.imagebrowser.UserGuideManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * What the app keeps on the device: city history, last city and location, saved hotels, guide
 * flags and the login.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStateTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void cityHistoryPutsTheLatestFirstWithoutRepeats() throws Exception {
        // Adding a city that is already stored moves it to the front and takes the new id. For 上海
        // 15, then 北京 1, then 上海 16, the list is 上海 with id 16, then 北京, two entries in all.
        assertNull(SharedPreferencesUtil.getCityHistoryList());
        SharedPreferencesUtil.addHistoryCity("上海", 15);
        SharedPreferencesUtil.addHistoryCity("北京", 1);
        SharedPreferencesUtil.addHistoryCity("上海", 16);
        List<JSONObject> history = SharedPreferencesUtil.getCityHistoryList();
        assertEquals(2, history.size());
        assertEquals("上海", history.get(0).getString("name"));
        assertEquals(16, history.get(0).getInt("id"));
        assertEquals("北京", history.get(1).getString("name"));
    }

    @Test
    public void lastCityAndLocationAreKeptAndStartEmpty() {
        // The empty defaults differ by type: "" for the name, -1 for the id and null for the
        // location.
        assertEquals("", SharedPreferencesUtil.getLastHistory());
        assertEquals(-1, SharedPreferencesUtil.getLastHistoryID());
        assertNull(SharedPreferencesUtil.getLastHistoryLocation());
        SharedPreferencesUtil.setLastHistory("上海");
        SharedPreferencesUtil.setLastHistoryID(15);
        SharedPreferencesUtil.setLastHistoryLocation(31.23, 121.47);
        assertEquals("上海", SharedPreferencesUtil.getLastHistory());
        assertEquals(15, SharedPreferencesUtil.getLastHistoryID());
        LatLng location = SharedPreferencesUtil.getLastHistoryLocation();
        // The location comes back as a LatLng equal to the stored pair to within 1e-9 on each
        // axis.
        assertEquals(31.23, location.latitude, 1e-9);
        assertEquals(121.47, location.longitude, 1e-9);
    }

    @Test
    public void savedHotelsAreAddedRemovedAndFound() {
        HotelCollectionManager collection = HotelCollectionManager.getInstance();
        collection.addCollectionHotel("101");
        collection.addCollectionHotel("102");
        // Saved hotels come back as one comma-joined string in the order they were added, and
        // removing the first leaves "102" with no leftover comma.
        assertEquals("101,102", collection.getCollectionHotels());
        assertTrue(collection.isContains("102"));
        collection.removeCollectionHotel("101");
        assertFalse(collection.isContains("101"));
        assertEquals("102", collection.getCollectionHotels());
    }

    @Test
    public void aGuideIsFirstOnlyOnce() {
        // Each key answers true only on its first call. A second key is counted on its own, so
        // "other_guide" is still first after "guide" was used.
        assertTrue(UserGuideManager.getInstance().isFirst("guide"));
        assertFalse(UserGuideManager.getInstance().isFirst("guide"));
        assertTrue(UserGuideManager.getInstance().isFirst("other_guide"));
    }

    @Test
    public void logoutEndsTheLoginAndClearsWhatWasStored() {
        SharedPreferences sp = MyApplication.getContextObject().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Writes the session id and card id straight into the "user_info" file, so canAutoLogin is
        // true before any login.
        sp.edit().putString("user_info_sessionid", "s1").putString("card_info_id", "6222").commit();
        UserManager manager = UserManager.getInstance();
        assertFalse(manager.isLogin());
        assertTrue(manager.canAutoLogin());
        manager.set_loginStatus(UserManager.CerLoginStatus.HasLogin);
        manager.setUserInfo(new EUserInfo());
        assertTrue(manager.isLogin());
        manager.loginOut();
        assertFalse(manager.isLogin());
        assertNull(manager.getUserInfo());
        assertFalse(manager.canAutoLogin());
        // After logout the card id is stored as "" rather than removed; if the key were gone,
        // getString would return the null default and the assertion would fail.
        assertEquals("", sp.getString("card_info_id", null));
    }

    @Test
    public void validationRules() {
        // A phone number needs 11 digits starting 13 here: a 12 prefix fails, ten digits fail and
        // an empty string fails. A one-character name fails and two characters pass, and an empty
        // CVV or code fails.
        assertTrue(ValiDataUtils.valiPhone("13812345678"));
        assertFalse(ValiDataUtils.valiPhone("12812345678"));
        assertFalse(ValiDataUtils.valiPhone("1381234567"));
        assertFalse(ValiDataUtils.valiPhone(""));
        assertTrue(ValiDataUtils.valiMail("li.ming@mail.example.cn"));
        assertFalse(ValiDataUtils.valiMail("li.ming@"));
        assertFalse(ValiDataUtils.valiName("李"));
        assertTrue(ValiDataUtils.valiName("李明"));
        assertFalse(ValiDataUtils.valiCVV(""));
        assertTrue(ValiDataUtils.valiCVV("123"));
        assertFalse(ValiDataUtils.valiCode(""));
    }
}
