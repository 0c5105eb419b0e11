/*
 * Feeds hand-written JSON to each entity parser and checks its edge branches: rooms given as an
 * array or as text, missing fields, bad elements, a Parcel round trip, comparator ties and a
 * Gson-read promotion. Robolectric supplies working org.json and Parcel implementations for these
 * plain unit calls.
 */
package com.dorvilia.android.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The parsers of the server's answers, on their branches.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityParsersTest {

    @Test
    public void hotelRoomsAreReadAsArrayOrAsText() throws Exception {
        // Hotel 2's rooms is a string that itself holds an escaped JSON array, and hotel 3 has no
        // rooms key at all.
        JSONArray hotels = new JSONArray("[{\"_id\":1,\"rooms\":[{\"name\":\"大床房\",\"averageRate\":399.5}]},"
                + "{\"_id\":2,\"rooms\":\"[{\\\"name\\\":\\\"双床房\\\"}]\"},{\"_id\":3}]");
        List<EHotel> parsed = EHotel.getSelf(hotels);
        assertEquals(3, parsed.size());
        assertEquals("大床房", parsed.get(0).roomInfoList.get(0).name);
        // 399.5 comes back as 399, so the fraction is dropped when the rate is read.
        assertEquals(399, parsed.get(0).roomInfoList.get(0).averageRate);
        assertEquals("双床房", parsed.get(1).roomInfoList.get(0).name);
        // A missing rooms key yields an empty list rather than null, and a missing longitude reads
        // as 0.
        assertEquals(0, parsed.get(2).roomInfoList.size());
        assertEquals(0, parsed.get(2).longitude, 0);
    }

    @Test
    public void aBadElementEndsHotelCashbackAndOrderParsing() throws Exception {
        // Hotel 2's rooms holds the number 1 instead of an object. Parsing stops there, so only
        // hotel 1 is returned and hotel 3 is never read.
        assertEquals(1, EHotel.getSelf(new JSONArray("[{\"_id\":1},{\"_id\":2,\"rooms\":[1]},{\"_id\":3}]")).size());
        // The string "bad" at index 1 stops both the cashback and the order parser after the first
        // element.
        JSONArray list = new JSONArray("[{\"_id\":1,\"cash\":50},\"bad\",{\"_id\":3}]");
        List<ECashBack> cashbacks = ECashBack.getSelf(list);
        assertEquals(1, cashbacks.size());
        assertEquals(50, cashbacks.get(0).cash);
        assertEquals(1, EOrder.getSelf(list).size());
    }

    @Test
    public void aBadNearbyElementIsSkipped() throws Exception {
        // Unlike the hotel parser, the nearby parser skips the bad element and goes on, giving 2
        // places out of 3 entries.
        List<ENearbyCategory> places = ENearbyCategory.getENearbyCategoryList(
                new JSONArray("[{\"_id\":1,\"menu_link\":\"m\"},\"bad\",{\"_id\":3}]"));
        assertEquals(2, places.size());
        assertEquals("m", places.get(0).menuLink);
        assertEquals(3, places.get(1)._id);
        // A missing latitude reads as NaN here, not 0 as for a hotel's longitude.
        assertEquals(Double.NaN, places.get(1).latitude, 0);
    }

    @Test
    public void aCityKeepsItsAbroadFlagAndImageThroughAParcel() throws Exception {
        // Abroad cities are read from the abroadCityList key of the answer object.
        ECity city = ECity.getSelfAbroad(new org.json.JSONObject("{\"abroadCityList\":[{\"cityID\":101,\"name\":\"东京\","
                + "\"code\":\"dongjing\",\"abroad\":\"1\",\"image\":\"img/tokyo.png\"}]}")).get(0);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        city.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed; otherwise createFromParcel would read from the end of
        // the written data.
        parcel.setDataPosition(0);
        ECity copy = ECity.CREATOR.createFromParcel(parcel);
        assertEquals("东京", copy.name);
        assertEquals("1", copy.abroad);
        assertEquals("img/tokyo.png", copy.imageUrl);
    }

    @Test
    public void placesAtTheSameDistanceCompareEqual() {
        ENearbyCategory a = new ENearbyCategory(), b = new ENearbyCategory();
        a.distance = 300;
        b.distance = 300;
        assertEquals(0, a.compareTo(b));
        b.distance = 200;
        // compareTo gives 1 for the larger distance and -1 for the smaller, which sorts places
        // nearest first.
        assertEquals(1, a.compareTo(b));
        assertEquals(-1, b.compareTo(a));
    }

    @Test
    public void promotionIsReadThroughGsonAndMissingPartsStayNull() {
        EPromotion promotion = EPromotion.getSelf("{\"explain\":{\"title\":\"邀请\",\"description\":\"填写推荐码\"},"
                + "\"wechat\":{\"url\":\"u\",\"img_url\":\"i\"}}");
        assertEquals("邀请", promotion.getExplain().title);
        assertEquals("u", promotion.getWechat().url);
        // Sections absent from the JSON, such as sms, stay null after Gson reads it.
        assertNull(promotion.getSms());
    }
}
