/*
 * Keeps search history in the "history" preferences file: a JSON array of {name, id} objects for
 * past cities, plus the last city name, last city id and last location. The last location is
 * stored as a JSON string. Every method reopens the preferences through the static application
 * context and writes with commit, so each write finishes before the call returns. addHistoryCity
 * reads the list through getCityHistoryList, moves or inserts the city at the front, and writes
 * the whole array back. The location is saved as a lat/lon JSON object and read back as an AMap
 * LatLng.
 */
package com.dorvilia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesUtil {

	/**
	 * Resolved once when the class is first initialized, so every method uses whatever context
	 * MyApplication returns at that moment.
	 */
	private static Context context = MyApplication.getContextObject();
	//历史搜索文件
	public static final String SP_HISTORY = "history";
	//最近一次搜索的城市
	public static final String SP_HISTORY_LAST = "history_last";
	//最近一次搜索的城市的id
	public static final String SP_HISTORY_LAST_ID = "history_last_id";
	//最近一次城市的定位
	public static final String SP_HISTORY_LAST_LOCATION = "history_last_location";
	//历史城市列表
	public static final String SP_HISTORY_LIST = "history_list";
	
	/**
	 * 获得历史搜索记录列表
	 * @return
	 */
	public static List<JSONObject> getCityHistoryList(){
		List<JSONObject> cityList = new ArrayList<JSONObject>();
		SharedPreferences settings = context.getSharedPreferences(SP_HISTORY, Activity.MODE_PRIVATE);
		String city_list = settings.getString(SP_HISTORY_LIST, "");
		// Nothing stored yields null rather than an empty list, so callers must null-check, as
		// addHistoryCity does.
		if("".equals(city_list)){
			cityList = null;  //SharedPreference默认为空串
		} else {
			try {
				JSONArray cityArray = new JSONArray(city_list);
				for (int i = 0; i < cityArray.length(); i++) {
					JSONObject cityObj = cityArray.getJSONObject(i);
					cityList.add(cityObj);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed stored string also yields null, dropping any entries already parsed
				// before the failure.
				cityList = null;
			}
		}
		return cityList;
	}
	
	/**
	 * 添加历史搜索记录
	 * @param city
	 * @param id
	 */
	public static void addHistoryCity(String city, int id){
		List<JSONObject> cityList = getCityHistoryList();
		if(cityList == null){
			cityList = new ArrayList<JSONObject>();
		}
		//提前判断有没有历史记录
		int index = -1;
		// Finds the first entry with the same name; an entry without a "name" key throws, is
		// logged and skipped.
		for(int i = 0; i < cityList.size(); i++){
			try {
				if(city.equals(cityList.get(i).getString("name"))){
					index = i;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//有历史记录，删除原来历史记录
		if(index != -1){
			// Removing the old entry keeps names unique, so re-adding a city moves it to the
			// front: [B, A, C] plus A becomes [A, B, C].
			cityList.remove(index);
		}
		
		JSONObject cityObj = new JSONObject();
		try {
			cityObj.put("name", city);
			cityObj.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//保存到列表
		cityList.add(0, cityObj);
		JSONArray cityArray = new JSONArray();
		for (JSONObject temp : cityList) {
			cityArray.put(temp);
		}
		
		SharedPreferences settings = context.getSharedPreferences(SP_HISTORY, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SP_HISTORY_LIST, cityArray.toString());
		editor.commit();
	}
	
	/**
	 * 获得最近读入的城市
	 * @return
	 */
	public static String getLastHistory(){
		SharedPreferences settings = context.getSharedPreferences(SP_HISTORY, Activity.MODE_PRIVATE);
		// An empty string means no city has been saved yet.
		String city = settings.getString(SP_HISTORY_LAST, "");
		return city;
	}
	
	/**
	 * 设置最近读入的城市
	 * @param city
	 */
	public static void setLastHistory(String city){
		SharedPreferences settings = context.getSharedPreferences(SP_HISTORY, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SP_HISTORY_LAST, city);
		editor.commit();
	}
	
	/**
	 * 获得最近读入的城市的Id
	 * @return
	 */
	public static int getLastHistoryID(){
		SharedPreferences settings = context.getSharedPreferences(SP_HISTORY, Activity.MODE_PRIVATE);
		// -1 is returned when no id has been saved.
		int cityId = settings.getInt(SP_HISTORY_LAST_ID, -1);
		return cityId;
	}
	
	/**
	 * 设置最近读入的城市的Id
	 * @param id
	 */
	public static void setLastHistoryID(int id){
		SharedPreferences settings = context.getSharedPreferences(SP_HISTORY, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SP_HISTORY_LAST_ID, id);
		editor.commit();
	}
	
	/**
	 * 设置最近一次定位
	 * @param lat
	 * @param lon
	 */
	public static void setLastHistoryLocation(double lat, double lon){
		SharedPreferences settings = context.getSharedPreferences(SP_HISTORY, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("lat", lat);
			jsonObject.put("lon", lon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// JSONObject.put rejects NaN and infinite doubles; in that case a partial object is
		// stored, and getLastHistoryLocation later returns null for it.
		editor.putString(SP_HISTORY_LAST_LOCATION, jsonObject.toString());
		editor.commit();
	}
	
	/**
	 * 获得最近一次定位
	 * @return
	 */
	public static LatLng getLastHistoryLocation(){
		SharedPreferences settings = context.getSharedPreferences(SP_HISTORY, Activity.MODE_PRIVATE);
		String last_location = settings.getString(SP_HISTORY_LAST_LOCATION, "");
		LatLng latLng = null;
		// Null is returned both when nothing is stored and when the stored string cannot be parsed
		// into both coordinates.
		if(!TextUtils.isEmpty(last_location)){
			try {
				JSONObject jsonObject = new JSONObject(last_location);
				double lat = jsonObject.getDouble("lat");
				double lon = jsonObject.getDouble("lon");
				latLng = new LatLng(lat, lon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return latLng;
	}
}
