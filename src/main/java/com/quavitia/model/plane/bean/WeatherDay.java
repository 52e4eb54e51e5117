/*
 * Holds one day's forecast as display strings mapped from short JSON keys. Every field starts as
 * "", a null object leaves the fields unchanged, and a missing key also becomes "".
 */
package com.quavitia.model.plane.bean;

import org.json.JSONObject;

public class WeatherDay {

	public String date = "";
	
	public String description = "";
	
	public String image = "";
	
	public String temperature = "";
	
	public String weekday = "";

	public WeatherDay(){		
	}
	
	public WeatherDay(JSONObject obj){
		readFromJson(obj);
	}
	
	public void readFromJson(JSONObject obj){
		if (obj == null){
			return;
		}
		date = obj.optString("date");
		description = obj.optString("des");
		image = obj.optString("image");
		temperature = obj.optString("temp");
		weekday = obj.optString("week");		
	}	
}
