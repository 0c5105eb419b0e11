/*
 * Parses city entries from a JSON response into ECity objects and lets them travel between Android
 * components as Parcelables. getSelf reads the array under "citylist" and getSelfAbroad the one
 * under "abroadCityList"; both map the same six keys. writeToParcel and CREATOR.createFromParcel
 * write and read the fields in one fixed order, so the two must change together.
 */
package com.dorvilia.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ECity implements Parcelable{
    public int cityId;
    public String name;
    public String nameEn;
    public String code;
    public String abroad;
    public String imageUrl;

    public static List<ECity> getSelf(JSONObject jsonObj) {
        List<ECity> results = new ArrayList<ECity>();
        try {
            // getJSONArray throws when the key is missing or not an array; the catch then returns
            // an empty list.
            JSONArray jsonObjs = jsonObj.getJSONArray("citylist");
            for (int i = 0; i < jsonObjs.length(); i++) {
                ECity obj = new ECity();
                // The parameter is reused as the loop variable; this is harmless only because the
                // array was already taken from it above.
                jsonObj = (JSONObject)jsonObjs.get(i);
                obj.cityId = jsonObj.optInt("cityID");
                obj.code = jsonObj.optString("code");
                obj.nameEn = jsonObj.optString("name_en");
                obj.name = jsonObj.optString("name");
                obj.abroad = jsonObj.optString("abroad");
                obj.imageUrl = jsonObj.optString("image");
                results.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    public static List<ECity> getSelfAbroad(JSONObject jsonObj) {
        List<ECity> results = new ArrayList<ECity>();
        try {
            // Same mapping as getSelf; a bad element ends the loop and returns the cities parsed
            // before it.
            JSONArray jsonObjs = jsonObj.getJSONArray("abroadCityList");
            for (int i = 0; i < jsonObjs.length(); i++) {
                ECity obj = new ECity();
                jsonObj = (JSONObject)jsonObjs.get(i);
                obj.cityId = jsonObj.optInt("cityID");
                obj.code = jsonObj.optString("code");
                obj.nameEn = jsonObj.optString("name_en");
                obj.name = jsonObj.optString("name");
                obj.abroad = jsonObj.optString("abroad");
                obj.imageUrl = jsonObj.optString("image");
                results.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    public String toString() {
        // String conversion shows the city name, which is null for a city whose name was never
        // set.
        return this.name;
    }

    /*Parcelable*/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: cityId, name, nameEn, code, abroad, imageUrl;
        // createFromParcel must read in exactly this order or the values land in the wrong fields.
        dest.writeInt(cityId);
        dest.writeString(name);
        dest.writeString(nameEn);
        dest.writeString(code);
        dest.writeString(abroad);
        dest.writeString(imageUrl);
    }

    public static final Creator<ECity> CREATOR = new Parcelable.Creator<ECity>() {
        @Override
        public ECity[] newArray(int size) {
            return new ECity[size];
        }

        @Override
        public ECity createFromParcel(Parcel source) {
            ECity city = new ECity();
            city.cityId = source.readInt();
            city.name = source.readString();
            city.nameEn = source.readString();
            city.code = source.readString();
            city.abroad = source.readString();
            city.imageUrl = source.readString();
            return city;
        }
    };

}
