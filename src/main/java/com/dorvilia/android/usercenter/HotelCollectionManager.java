/*
 * Keeps the user's saved hotel IDs as one comma-separated string under "user_hotel_collection" in
 * the "user_info" preferences, through a single lazily created instance. Adding appends to the
 * string, removing splits, filters and rejoins it, and lookups split it and compare whole IDs.
 */
package com.dorvilia.android.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dorvilia.android.utils.MyApplication;

import java.util.ArrayList;

import org.jsoup.helper.StringUtil;

public class HotelCollectionManager {
    private SharedPreferences sp;
    private static HotelCollectionManager _instance;
    private HotelCollectionManager() {
        sp = MyApplication.getContextObject().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static HotelCollectionManager getInstance()
    {
        if (_instance == null)
        {
            _instance = new HotelCollectionManager();
        }
        return _instance;
    }

    public void addCollectionHotel(String hotelID){
        StringBuffer newStr= null;
        String sp_hotels=getCollectionHotels();
        // An empty store gets the bare ID and a non-empty one gets a comma first, so "12,34" plus
        // "56" becomes "12,34,56". An ID that is already present is appended again.
        if (!TextUtils.isEmpty(sp_hotels)) {
            newStr=new StringBuffer(sp_hotels);
            newStr.append("," + hotelID);
        }else{
            newStr=new StringBuffer(hotelID);
        }
        SharedPreferences.Editor et=sp.edit();
        et.putString("user_hotel_collection",newStr.toString()).commit();
    }

    public void removeCollectionHotel(String hotelID){
        String sp_hotels=getCollectionHotels();
        String[] array=sp_hotels.split(",");
        ArrayList<String> list=new ArrayList<String>();
        // "".split(",") yields one empty element, so this check keeps the list empty instead of
        // holding a blank ID.
        if (!TextUtils.isEmpty(sp_hotels)){
            for (int i=0;i<array.length;i++){
                list.add(array[i]);
            }
        }
        // After a match is removed, the following element shifts into index i, so i steps back
        // to look at it too and adjacent duplicates all go.
        for (int i=0;i<list.size();i++){
            if (list.get(i).equals(hotelID)){
                list.remove(i--);
            }
        }
        // Removing "12" from "12,34,12" leaves "34". Removing the only ID stores an empty string,
        // which callers treat as an empty collection.
        String newStr=StringUtil.join(list, ",");
        sp.edit().putString("user_hotel_collection",newStr).commit();
    }

    public String getCollectionHotels(){
        String sp_hotels=sp.getString("user_hotel_collection","");
        Log.e("hotel collections", sp_hotels);
        return sp_hotels;
    }

    public boolean isContains(String hotelID){
        String sp_hotels=getCollectionHotels();
        String[] array=sp_hotels.split(",");
        ArrayList<String> list=new ArrayList<String>();
        if (!TextUtils.isEmpty(sp_hotels)){
            for (int i=0;i<array.length;i++){
                list.add(array[i]);
            }
        }
        // Whole tokens are compared, so "1" is not found in "12,34".
        for (int i=0;i<list.size();i++){
            if (list.get(i).equals(hotelID)){
                return true;
            }
        }
        return false;
    }
}
