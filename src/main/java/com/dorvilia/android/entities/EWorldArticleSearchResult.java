/*
 * Maps one article search hit to an EWorldArticleSearchResult; it shares most keys with
 * EWorldArticle but adds tag, author, a creation date, a second link and extra id and view fields,
 * and has no islike flag.
 */
package com.dorvilia.android.entities;

import org.json.JSONObject;

public class EWorldArticleSearchResult {
    public String img_url;
    public String tag;
    public int _id;
    public int type;
    public int views;
    public String describe;
    public int recommend;
    public String title;
    public int id;
    public String wechat_url;
    public int actual_view;
    public int likes;
    public String author;
    public int style;
    public String create_date;
    public String content_url;
    public int parter_id;

    public static EWorldArticleSearchResult getSelf(JSONObject jsonObj) {
        EWorldArticleSearchResult obj = new EWorldArticleSearchResult();
        try {
            obj.img_url = jsonObj.optString("img_url");
            obj.tag = jsonObj.optString("tag");
            obj.content_url = jsonObj.optString("content_url");
            obj.author = jsonObj.optString("author");
            obj.title = jsonObj.optString("title");
            // create_date stays as raw text; no date parsing happens here.
            obj.create_date = jsonObj.optString("create_date");
            obj.describe = jsonObj.optString("describe");
            obj.wechat_url = jsonObj.optString("wechat_url");
            // actual_view and views are separate keys; neither is computed from the other.
            obj.actual_view = jsonObj.optInt("actual_view");
            // The key is spelled "parter_id" and must match the response exactly.
            obj.parter_id = jsonObj.optInt("parter_id");
            obj.type = jsonObj.optInt("type");
            obj.recommend = jsonObj.optInt("recommend");
            // Both _id and id are copied as given; a missing one reads as 0.
            obj._id = jsonObj.optInt("_id");
            obj.id = jsonObj.optInt("id");
            obj.style = jsonObj.optInt("style");
            obj.views = jsonObj.optInt("views");
            obj.likes = jsonObj.optInt("likes");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
