/*
 * Turns a JSON array of banner objects into EBanner values whose image, url and title text can
 * then be read.
 */
package com.dorvilia.android.entities;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are set only by getSelfs; there are no setters.
 */
public class EBanner {
    private String image;
    private String url;
    private String title;

    /**
     * Reads the banner array from its text form; an empty text gives an empty list.
     */
    public static List<EBanner> getSelfs(String jsonStr) {
        List<EBanner> objs = new ArrayList<EBanner>();
        if (TextUtils.isEmpty(jsonStr)) {
            return objs;
        }
        // A parse error is printed and ends the loop; banners read before it stay in the returned
        // list, and a missing key reads as an empty string.
        try {
            JSONArray jsonObjs = new JSONArray(jsonStr);
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj = jsonObjs.getJSONObject(i);
                EBanner obj = new EBanner();
                obj.image = jsonObj.optString("image");
                obj.url = jsonObj.optString("url");
                obj.title = jsonObj.optString("title");
                objs.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objs;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
