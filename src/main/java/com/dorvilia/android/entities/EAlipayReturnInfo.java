/*
 * Copies two string values out of one JSON response object into a fresh result holder.
 */
package com.dorvilia.android.entities;

import org.json.JSONObject;

public class EAlipayReturnInfo {
    public String status;
    public String message;

    public static EAlipayReturnInfo getSelf(JSONObject jsonObj) {
        EAlipayReturnInfo obj = new EAlipayReturnInfo();
        // A null jsonObj throws here and is caught, leaving both fields null.
        try {
            obj.status = jsonObj.optString("status");
            obj.message = jsonObj.optString("session_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

}
