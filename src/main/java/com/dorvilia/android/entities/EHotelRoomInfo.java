/*
 * Copies one room-offer JSON object into an EHotelRoomInfo, used by EHotel and EHotelDetail for
 * each element of their rooms arrays.
 */
package com.dorvilia.android.entities;

import org.json.JSONObject;

public class EHotelRoomInfo {
    public String name;
    public String desc;
    public String roomTypeId;
    public String ValueAddIds;
    public String ratePlanId;
    public String bedType;
    public String breakfast;
    public String reminder;
    public String payment;
    public String paymentType;
    public int averageRate;
    public int totalRate;
    public int needGuarantee;
    public int cashback;

    /**
     * Never returns null; on a null jsonObj the catch leaves every field at its default of null or
     * 0.
     */
    public static EHotelRoomInfo getSelf(JSONObject jsonObj) {
        EHotelRoomInfo obj = new EHotelRoomInfo();
        try {
            obj.name = jsonObj.optString("name");
            obj.desc = jsonObj.optString("desc");
            // IDs are kept as strings, so a numeric ID arrives as its text.
            obj.roomTypeId = jsonObj.optString("roomTypeId");
            obj.ValueAddIds = jsonObj.optString("ValueAddIds");
            obj.ratePlanId = jsonObj.optString("ratePlanId");
            obj.bedType = jsonObj.optString("bedType");
            obj.breakfast = jsonObj.optString("breakfast");
            obj.reminder = jsonObj.optString("reminder");
            obj.payment = jsonObj.optString("payment");
            obj.paymentType = jsonObj.optString("paymentType");
            // optInt truncates fractional numbers and numeric strings, e.g. 299.7 or "299.7" both
            // become 299; non-numeric values become 0.
            obj.averageRate = jsonObj.optInt("averageRate");
            obj.totalRate= jsonObj.optInt("totalRate");
            obj.needGuarantee = jsonObj.optInt("needGuarantee");
            obj.cashback = jsonObj.optInt("cashback");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
