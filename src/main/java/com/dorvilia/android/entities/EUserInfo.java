/*
 * Builds one EUserInfo from a user JSON object, reading every field as a string with optString, so
 * absent keys become empty strings and a null object leaves them all null.
 */
package com.dorvilia.android.entities;

import org.json.JSONObject;

public class EUserInfo {
    public String id;
    public String sessionId;
    public String wechatId;
    public String phone;
    public String name;
    public String email;
    public String promotionCode;
    public String updateTime;

    public static EUserInfo getSelf(JSONObject jsonObj) {
        EUserInfo obj = new EUserInfo();
        try {
            // The id is kept as text even when sent as a number, e.g. 42 becomes "42".
            obj.id = jsonObj.optString("id");
            obj.sessionId = jsonObj.optString("session_id");
            obj.wechatId= jsonObj.optString("wechat_id");
            obj.phone = jsonObj.optString("phone");
            obj.name= jsonObj.optString("name");
            obj.email = jsonObj.optString("email");
            obj.promotionCode = jsonObj.optString("promotionCode");
            obj.updateTime = jsonObj.optString("update_time");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
