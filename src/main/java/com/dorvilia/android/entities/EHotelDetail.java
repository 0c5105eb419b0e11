/*
 * Builds one EHotelDetail from a hotel-detail JSON object: scalar keys are copied with opt
 * readers, images, whylike and features are kept as raw JSONArrays, and the rooms value is
 * reparsed into EHotelRoomInfo entries.
 */
package com.dorvilia.android.entities;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EHotelDetail {
    public String elong_id;
    public String name;
    public String address;
    public String container;
    public String phone;
    public String whylike_link;
    public JSONArray images;
    public JSONArray whylike;
    public JSONArray features;
    public int _id;
    public int rooms_avail;
    public List<EHotelRoomInfo> roomList;
    public int price;
    public double latitude;
    public double longitude;

    public static EHotelDetail getSelf(JSONObject jsonObj) {
        EHotelDetail obj = new EHotelDetail();
        try {
            obj.elong_id = jsonObj.optString("elong_id");
            obj.name = jsonObj.optString("name");
            obj.address = jsonObj.optString("address");
            obj.container = jsonObj.optString("container");
            obj.phone = jsonObj.optString("phone");
            obj.whylike_link = jsonObj.optString("whylike_link");
            // optJSONArray yields null when the key is missing or holds a non-array, so callers
            // must null-check these three fields.
            obj.images = jsonObj.optJSONArray("images");
            obj.whylike = jsonObj.optJSONArray("whylike");
            obj.features = jsonObj.optJSONArray("features");
            obj._id = jsonObj.optInt("_id");
            obj.rooms_avail = jsonObj.optInt("rooms_avail");
            obj.price = jsonObj.optInt("price");
            // With no default, a missing coordinate comes back as NaN, not 0.
            obj.latitude = jsonObj.optDouble("latitude");
            obj.longitude = jsonObj.optDouble("longitude");
            // Created before rooms are parsed, so the list exists even if room parsing fails; only
            // a null jsonObj, which throws at the first read, leaves it null.
            obj.roomList = new ArrayList<EHotelRoomInfo>();
            String roomInfoJsonStr = jsonObj.optString("rooms");
            if (!TextUtils.isEmpty(roomInfoJsonStr)) {
                // A parse failure here is caught below, returning the detail with whatever rooms
                // were added before it.
                JSONArray roomInfoJsonObjs = new JSONArray(roomInfoJsonStr);
                for (int j = 0; j < roomInfoJsonObjs.length(); j++) {
                    JSONObject roomInfoJsonObj = (JSONObject) roomInfoJsonObjs.get(j);
                    EHotelRoomInfo roomInfo = EHotelRoomInfo.getSelf(roomInfoJsonObj);
                    obj.roomList.add(roomInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
