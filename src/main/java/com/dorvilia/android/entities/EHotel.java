/*
 * Converts a JSON array of hotel records into EHotel objects, including each hotel's nested list
 * of room offers built by EHotelRoomInfo.getSelf. Flat keys are copied with opt readers, and
 * coordinates default to 0 when absent. The rooms value is read as text and reparsed, and every
 * returned hotel has a non-null roomInfoList, empty when no rooms are given.
 */
package com.dorvilia.android.entities;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EHotel {
    public int id;
    public int elongId;
    public String name;
    public String type;
    public int roomsAvail;
    public double longitude;
    public double latitude;
    public int level;
    public String images;
    public String address;
    public String weekdayPrice;
    public String weekendPrice;
    public String tag;
    public int price;
    public int cashback;
    public String category;
    public String title;
    public String describe;
    public String url;
    public List<EHotelRoomInfo> roomInfoList;
    public int abroad;
    public String bookingUrl;

    public static List<EHotel> getSelf(JSONArray jsonObjs) {
        List<EHotel> objs = new ArrayList<EHotel>();
        try {
            for (int i = 0; i < jsonObjs.length(); i++) {
                EHotel obj = new EHotel();
                JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
                obj.id = jsonObj.optInt("_id");
                obj.elongId = jsonObj.optInt("elong_id");
                obj.name = jsonObj.optString("name");
                obj.type = jsonObj.optString("type");
                obj.roomsAvail = jsonObj.optInt("rooms_avail");
                // The explicit 0 default matters: without it a missing coordinate would come back
                // as NaN.
                obj.longitude = jsonObj.optDouble("longitude",0);
                obj.latitude = jsonObj.optDouble("latitude",0);
                obj.level = jsonObj.optInt("level");
                obj.images = jsonObj.optString("images");
                obj.address = jsonObj.optString("address");
                obj.weekdayPrice = jsonObj.optString("weekdayPrice");
                obj.weekendPrice = jsonObj.optString("weekendPrice");
                obj.tag = jsonObj.optString("tag");
                obj.price = jsonObj.optInt("price");
                obj.cashback = jsonObj.optInt("cashback");
                obj.category = jsonObj.optString("category");
                obj.title = jsonObj.optString("title");
                obj.describe = jsonObj.optString("describe");
                obj.url = jsonObj.optString("url");
                obj.abroad = jsonObj.optInt("abroad",0);
                obj.bookingUrl = jsonObj.optString("booking_url");
                obj.roomInfoList = new ArrayList<EHotelRoomInfo>();
                // optString turns a JSON array value into its JSON text, so this works whether
                // rooms arrives as an array or as an encoded string; a missing key gives an empty
                // string and the block is skipped.
                String roomInfoJsonStr = jsonObj.optString("rooms");
                if (!TextUtils.isEmpty(roomInfoJsonStr)) {
                    // Malformed room text throws JSONException, which escapes both loops: this
                    // hotel is never added and later hotels are lost, e.g. bad rooms at index 1
                    // returns only hotel 0.
                    JSONArray roomInfoJsonObjs = new JSONArray(roomInfoJsonStr);
                    for (int j = 0; j < roomInfoJsonObjs.length(); j++) {
                        JSONObject roomInfoJsonObj = (JSONObject) roomInfoJsonObjs.get(j);
                        EHotelRoomInfo roomInfo = EHotelRoomInfo.getSelf(roomInfoJsonObj);
                        obj.roomInfoList.add(roomInfo);
                    }
                }
                objs.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objs;
    }

}
