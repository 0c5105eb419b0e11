/*
 * Reads one article tag object, its image address, name and numeric id, into an EWorldArticleTag;
 * absent keys give empty strings or 0.
 */
package com.dorvilia.android.entities;

import org.json.JSONObject;

public class EWorldArticleTag {
    public String img_url;
    public String name;
    public int id;

    public static EWorldArticleTag getSelf(JSONObject jsonObj) {
        EWorldArticleTag obj = new EWorldArticleTag();
        try {
            obj.img_url = jsonObj.optString("img_url");
            obj.name = jsonObj.optString("name");
            obj.id= jsonObj.optInt("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
