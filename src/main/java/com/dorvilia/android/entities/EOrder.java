/*
 * Parses a JSON array of booking orders into a list of EOrder objects, one per element, in array
 * order. Unlike ECashBack, price, status and cash values are kept as strings, and the coordinates
 * are read with an explicit 0 default. A missing text key becomes an empty string and a missing
 * integer key 0.
 */
package com.dorvilia.android.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EOrder {
    public int id;
    public int userId;
    public String bookingId;
    public String elongOrderId;
    public int hotelId;
    public String hotelName;
    public int roomId;
    public String roomName;
    public String customerName;
    public String customerEmail;
    public String customerPhone;
    public String checkin;
    public String checkout;
    public String totalPrice;
    public String bookingStatus;
    public String paymentId;
    public String paymentStatus;
    public String cashbackCode;
    public String updateDate;
    public String cash;
    public String image;
    public String address;
    public double lat;
    public double lon;
    public String phone;

    /**
     * One try wraps the whole loop: if element 3 is not an object, the cast throws, the loop
     * stops, and the three orders already built are returned; a null array returns an empty list.
     */
    public static List<EOrder> getSelf(JSONArray jsonObjs) {
        List<EOrder> eOrderArr = new ArrayList<EOrder>();
        try {
            for (int i = 0; i < jsonObjs.length(); i++) {
                EOrder eOrder = new EOrder();
                JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
                // Read from key "id"; a missing or non-numeric value gives 0.
                eOrder.id = jsonObj.optInt("id");
                eOrder.userId = jsonObj.optInt("user_id");
                eOrder.bookingId = jsonObj.optString("booking_id");
                eOrder.elongOrderId = jsonObj.optString("elong_order_id");
                eOrder.hotelId = jsonObj.optInt("hotel_id");
                eOrder.hotelName = jsonObj.optString("hotel_name");
                eOrder.roomId = jsonObj.optInt("room_id");
                eOrder.roomName = jsonObj.optString("room_name");
                eOrder.customerName = jsonObj.optString("customer_name");
                eOrder.customerEmail = jsonObj.optString("customer_email");
                eOrder.customerPhone = jsonObj.optString("customer_phone");
                eOrder.checkin = jsonObj.optString("checkin");
                eOrder.checkout = jsonObj.optString("checkout");
                // Kept as text, so a numeric 120 arrives as "120"; converting to a number is left
                // to the reader.
                eOrder.totalPrice = jsonObj.optString("total_price");
                eOrder.bookingStatus = jsonObj.optString("booking_status");
                eOrder.paymentId = jsonObj.optString("payment_id");
                eOrder.paymentStatus = jsonObj.optString("payment_status");
                eOrder.cashbackCode = jsonObj.optString("cashbackCode");
                eOrder.updateDate = jsonObj.optString("update_date");
                eOrder.cash = jsonObj.optString("cash");
                eOrder.image = jsonObj.optString("image");
                eOrder.address = jsonObj.optString("address");
                // The 0 default replaces the NaN that optDouble would give for a missing key.
                eOrder.lat = jsonObj.optDouble("lat",0);
                eOrder.lon = jsonObj.optDouble("lon",0);
                eOrder.phone = jsonObj.optString("phone");
                eOrderArr.add(eOrder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eOrderArr;
    }

}
