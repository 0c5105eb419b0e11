/*
 * Maps nearby-place JSON objects to ENearbyCategory records and orders them by distance.
 * getENearbyCategoryList walks an array and hands each element to getSelf, which copies keys with
 * opt readers. distance is not read from JSON and keeps its default unless assigned after parsing;
 * compareTo sorts on it alone, so showDistance and the coordinates play no part in ordering.
 */
package com.dorvilia.android.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ENearbyCategory implements Comparable<ENearbyCategory> {
    public String menuIcon;
    public String phone;
    public String tag;
    public String street;
    public String opening_hours;
    public String companyNote;
    public String style;
    public String name;
    public String feature;
    public String district;
    public String coupon;
    public String menuTitle;
    public String couponType;
    public String couponNote;
    public String menuLink;
    public String menu;
    public String address;
    public String update_date;
    public String images;
    public int hotel_id;
    public int type;
    public int city_id;
    public int id;
    public int _id;
    public int status;
    public int averagePrice;
    public int hot;
    public double longitude;
    public double latitude;
    /**
     * Not filled by getSelf; stays null after parsing.
     */
    public String showDistance;
    /**
     * -1 means no distance has been computed yet; compareTo sorts it before every distance.
     */
    public int distance = -1;

    /**
     * Always returns an object; a null jsonObj is caught and yields a record with default fields.
     */
    public static ENearbyCategory getSelf(JSONObject jsonObj) {
        ENearbyCategory obj = new ENearbyCategory();
        try {
            obj.menuIcon = jsonObj.optString("menuIcon");
            obj.phone = jsonObj.optString("phone");
            obj.tag = jsonObj.optString("tag");
            obj.street = jsonObj.optString("street");
            obj.opening_hours = jsonObj.optString("opening_hours");
            obj.companyNote = jsonObj.optString("companyNote");
            obj.style = jsonObj.optString("style");
            obj.name = jsonObj.optString("name");
            obj.feature = jsonObj.optString("feature");
            obj.district = jsonObj.optString("district");
            obj.coupon = jsonObj.optString("coupon");
            obj.menuTitle= jsonObj.optString("menuTitle");
            obj.couponType = jsonObj.optString("couponType");
            obj.couponNote = jsonObj.optString("couponNote");
            obj.menuLink = jsonObj.optString("menu_link");
            obj.menu = jsonObj.optString("menu");
            obj.address = jsonObj.optString("address");
            obj.update_date = jsonObj.optString("update_date");
            obj.images = jsonObj.optString("images");
            // id and _id are read from separate keys; neither is derived from the other.
            obj.hotel_id= jsonObj.optInt("hotel_id");
            obj.type = jsonObj.optInt("type");
            obj.city_id = jsonObj.optInt("city_id");
            obj.id = jsonObj.optInt("id");
            obj._id = jsonObj.optInt("_id");
            obj.status = jsonObj.optInt("status");
            obj.averagePrice = jsonObj.optInt("averagePrice");
            obj.hot = jsonObj.optInt("hot");
            // Missing coordinates come back as NaN from optDouble with no default, not 0.
            obj.longitude = jsonObj.optDouble("longitude");
            obj.latitude = jsonObj.optDouble("latitude");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Precondition: response must be non-null, since length() runs outside any try. Each element
     * is tried on its own, so an entry that is not an object is skipped and the rest still parse,
     * e.g. [obj, 5, obj] gives two items.
     */
    public static List<ENearbyCategory> getENearbyCategoryList(JSONArray response) {
        List<ENearbyCategory> list = new ArrayList<ENearbyCategory>();
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject jsonObject = response.getJSONObject(i);
                list.add(ENearbyCategory.getSelf(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Nearest first; equal distances compare as 0, so sorting keeps their order.
     */
    @Override
    public int compareTo(ENearbyCategory eNearbyCategory) {
        // Integer.compare is used rather than subtraction, so extreme distance values cannot
        // overflow into a wrong sign.
        return Integer.compare(this.distance, eNearbyCategory.distance);
    }
}
