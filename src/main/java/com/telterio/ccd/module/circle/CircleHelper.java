/*
 * Turns the values of a JSON object whose members are post objects into a list ordered by each
 * post's integer "id", either descending or ascending. Both methods copy the object-valued members
 * into a work list. They then repeatedly pick the largest or smallest remaining id, append it and
 * remove it, a selection sort with quadratic cost.
 */
package com.telterio.ccd.module.circle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleHelper {

	/**
	 * 排序数据降序
	 * @param circledata 数据
	 */
	public static List<JSONObject> sort_DESC_CircleData(JSONObject circledata){
		try {
			List<JSONObject> sortlist = new ArrayList<JSONObject>();
			List<JSONObject> templistData = new ArrayList<JSONObject>();
			@SuppressWarnings("rawtypes")
			Iterator keyit = circledata.keys();
			while(keyit.hasNext()){
				String jsonid = keyit.next().toString();
				try {
					templistData.add(circledata.getJSONObject(jsonid));
				} catch (JSONException e) {
					
				}
			}
			// Example: ids 3, 7, 5 give 7, then 5, then 3. With equal ids the strict comparison
			// keeps the first one found. A post lacking an integer id throws, and the method
			// returns an empty list.
			while(templistData.size() > 0){
				JSONObject stemp = templistData.get(0);
				int pos = 0;
				for (int i = 0; i < templistData.size(); i++) {
					if(stemp.getInt("id") < templistData.get(i).getInt("id")){
						stemp = templistData.get(i);
						pos = i;
					}
				}
				sortlist.add(stemp);
				templistData.remove(pos);
			}
			return sortlist;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<JSONObject>();
	}
	
	/**
	 * 排序数据升序
	 * @param circledata 数据
	 */
	public static List<JSONObject> sort_ASC_CircleData(JSONObject circledata){
		try {
			List<JSONObject> sortlist = new ArrayList<JSONObject>();
			List<JSONObject> templistData = new ArrayList<JSONObject>();
			@SuppressWarnings("rawtypes")
			Iterator keyit = circledata.keys();
			while(keyit.hasNext()){
				String jsonid = keyit.next().toString();
				try {
					templistData.add(circledata.getJSONObject(jsonid));
				} catch (JSONException e) {
					
				}
			}
			while(templistData.size() > 0){
				JSONObject stemp = templistData.get(0);
				int pos = 0;
				for (int i = 0; i < templistData.size(); i++) {
					// The reversed comparison picks the smallest remaining id on each pass, so 3,
					// 7, 5 yield 3, 5, 7.
					if(stemp.getInt("id") > templistData.get(i).getInt("id")){
						stemp = templistData.get(i);
						pos = i;
					}
				}
				sortlist.add(stemp);
				templistData.remove(pos);
			}
			return sortlist;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<JSONObject>();
	}
}
