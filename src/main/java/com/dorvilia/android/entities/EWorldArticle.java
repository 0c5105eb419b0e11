/*
 * Maps one article JSON object to an EWorldArticle, copying text keys with optString and counters
 * and flags with optInt.
 */
package com.dorvilia.android.entities;

import org.json.JSONObject;

public class EWorldArticle {
    public String img_url;
    public String title;
    public int islike;
    public int _id;
    public int views;
    public int likes;
    public int recommend;
    public int type;
    public String describe;
    public String partner_name;
    public String content_url;

    /**
     * Returns a filled object even on failure; a null jsonObj is caught and gives default fields.
     */
    public static EWorldArticle getSelf(JSONObject jsonObj) {
        EWorldArticle obj = new EWorldArticle();
        try {
            obj.img_url = jsonObj.optString("img_url");
            obj.title = jsonObj.optString("title");
            // islike is an int, not a boolean; a missing key or a JSON boolean reads as 0.
            obj.islike = jsonObj.optInt("islike");
            obj._id = jsonObj.optInt("_id");
            obj.views = jsonObj.optInt("views");
            obj.likes = jsonObj.optInt("likes");
            obj.type = jsonObj.optInt("type");
            obj.recommend = jsonObj.optInt("recommend");
            obj.describe = jsonObj.optString("describe");
            obj.partner_name = jsonObj.optString("partner_name");
            obj.content_url = jsonObj.optString("content_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
