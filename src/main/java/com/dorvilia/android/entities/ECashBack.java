/*
 * Turns a JSON array of cash-back booking records into a list of ECashBack objects, one per
 * element, copying each key into a public field. Integer keys go through optInt and text keys
 * through optString, so a missing key gives 0 or an empty string rather than an error.
 */
package com.dorvilia.android.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ECashBack {
    public int id;
    public int userId;
    public String bookingId;
    public String elongOrderId;
    public int hotelId;
    public String hotelName;
    public int roomId;
    public String roomName;
    public int roomNumber;
    public String customerName;
    public String customerEmail;
    public String customerPhone;
    public String checkin;
    public String checkout;
    public int totalPrice;
    public int bookingStatus;
    public String cashbackCode;
    public String bookingDate;
    public int withdraw;
    public int cash;

    /**
     * Elements are read in array order; a non-object element makes the cast fail, the catch ends
     * the loop, and only the records built before it are returned, e.g. a failure at index 2
     * returns the first two.
     */
    public static List<ECashBack> getSelf(JSONArray jsonObjs) {
        // A null array throws on length() and yields this empty list.
        List<ECashBack> objs = new ArrayList<ECashBack>();
        try {
            for (int i = 0; i < jsonObjs.length(); i++) {
                ECashBack obj = new ECashBack();
                JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
                obj.id = jsonObj.optInt("_id");
                obj.userId = jsonObj.optInt("user_id");
                obj.bookingId = jsonObj.optString("booking_id");
                obj.elongOrderId = jsonObj.optString("elong_order_id");
                obj.hotelId = jsonObj.optInt("hotel_id");
                obj.hotelName = jsonObj.optString("hotel_name");
                obj.roomId = jsonObj.optInt("room_id");
                obj.roomName = jsonObj.optString("room_name");
                obj.roomNumber = jsonObj.optInt("room_number");
                obj.customerName = jsonObj.optString("customer_name");
                obj.customerEmail = jsonObj.optString("customer_email");
                obj.customerPhone = jsonObj.optString("customer_phone");
                obj.checkin = jsonObj.optString("checkin");
                obj.checkout= jsonObj.optString("checkout");
                obj.totalPrice = jsonObj.optInt("total_price");
                obj.bookingStatus = jsonObj.optInt("booking_status");
                obj.cashbackCode = jsonObj.optString("cashbackCode");
                obj.bookingDate = jsonObj.optString("booking_date");
                obj.withdraw = jsonObj.optInt("withdraw");
                obj.cash = jsonObj.optInt("cash");
                // Added only after every field is read, so a record never enters the list
                // half-filled.
                objs.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objs;
    }
}
