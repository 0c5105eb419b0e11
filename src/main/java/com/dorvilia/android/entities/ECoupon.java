/*
 * Maps a JSON array of coupon records to a list of ECoupon objects, one per element, reading
 * numbers with optInt and text with optString so absent keys become 0 or an empty string.
 */
package com.dorvilia.android.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ECoupon {
    public int status;
    public String channel;
    public String code;
    public String cash;
    public int available;
    public int id;
    public String endDate;
    public String endTime;
    public int userId;
    public String note;
    public String updateTime;

    /**
     * cash, end dates and update time stay as raw strings and are not parsed or validated. One try
     * spans the loop, so a non-object element stops it and returns the coupons built so far.
     */
    public static List<ECoupon>getSelf(JSONArray jsonObjs) {
        List<ECoupon> objs = new ArrayList<ECoupon>();
        try {
            for(int i = 0; i < jsonObjs.length(); i++) {
                ECoupon obj = new ECoupon();
                JSONObject jsonObj = (JSONObject)jsonObjs.get(i);
                obj.id = jsonObj.optInt("id");
                obj.userId = jsonObj.optInt("user_id");
                obj.code = jsonObj.optString("code");
                obj.cash = jsonObj.optString("cash");
                obj.endTime = jsonObj.optString("end_time");
                obj.endDate = jsonObj.optString("end_date");
                obj.channel = jsonObj.optString("channel");
                obj.available = jsonObj.optInt("available");
                obj.status = jsonObj.optInt("status");
                obj.updateTime = jsonObj.optString("update_time");
                obj.note = jsonObj.optString("note");
                objs.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objs;
    }
}
