/*
 * Wraps a query response whose body is a JSON object: the "v" number becomes code, the response's
 * API code becomes status, and each element of the "data" array is collected. isSuccess is true
 * only when status equals "10000". A body that is not an object leaves code at 0, status empty and
 * data empty.
 */
package com.quavitia.model.plane.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quavitia.core.query.QueryResponse;

public class SearchResult 
{
	private int code = 0;
	
	private ArrayList<JSONObject> data = new ArrayList<JSONObject>();

	private String status = "";
	
	public SearchResult(QueryResponse response)
	{
		Object body = response.getByPath("");
		if ( body instanceof JSONObject )
		{
			JSONObject root = (JSONObject) body;
			code = root.optInt("v");
			status = response.getApiCode();

			JSONArray array = root.optJSONArray("data");
			if ( array != null )
			{
				for ( int i = 0; i < array.length();i++ )
				{
					// optJSONObject gives null for an element that is not an object, and those
					// nulls are still added, so callers must check each entry.
					JSONObject object = array.optJSONObject(i);
					data.add(object);
				}
			}
		}
	}
	
	public boolean isSuccess()
	{
		return "10000".equals(status);
	}
	
	public int getCode()
	{
		return code;
	}

	public ArrayList<JSONObject> getData()
	{
		return data;
	}
}
