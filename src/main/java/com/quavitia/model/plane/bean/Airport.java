/*
 * Holds one airport's code, name, city and pinyin, and moves it between JSON, an Android Parcel
 * and the PlaneAirport2 form. A parcel carries the whole airport as one JSON string: writeToParcel
 * writes toJson's text, and the Parcel constructor reads it back through readFromParcel into
 * fromJson, so both directions must use the same four keys. fromJson and from both derive the
 * initial from the pinyin. Neither the initial nor the selected flag is carried in JSON or the
 * parcel.
 */
package com.quavitia.model.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import com.quavitia.apps.StringUtils;

public class Airport implements Parcelable {

	private String code;
	
	private String name;
	
	private String city;
	
	private String pinyin;
	
    /**
     * Public and mutable, and never serialized, so a copy rebuilt from a parcel always starts as
     * false.
     */
    public boolean selected = false;

    /**
     * The first pinyin letter, upper-cased; it stays null until a non-empty pinyin is read.
     */
    private String initial;

    public Airport()
    {
    	super();
    }
    
    public Airport(Parcel p)
    {
    	super();
    	readFromParcel(p);
    }
    
	public String getCode()
	{
		return code;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getCity()
	{
		return city;
	}
	
	public void setCity(String city)
	{
		this.city = city;
	}
	
    @Override
    public int describeContents() 
    {
        return 0;
    }
    
    public void fromJson(JSONObject object)
    {
        if(object != null) {
            // optString yields "" for a missing key, so absent fields become empty strings rather
            // than null.
            this.city = object.optString("airport_city");         
            this.code = object.optString("airport_code"); 
            this.name = object.optString("airport_name");
            this.pinyin = object.optString("pinyin");
            
            // For example, pinyin "beijing" gives initial "B"; an empty pinyin leaves the previous
            // initial in place.
            if(!StringUtils.isEmpty(pinyin) && pinyin.length() > 0) {
            	this.initial = this.pinyin.substring(0, 1).toUpperCase();
            }
        }
    }
    
    public JSONObject toJson()
    {
    	JSONObject json = new JSONObject();
    	try{
    		// JSONObject.put with a null value leaves the key out, so after a round trip a null
    		// field comes back as "".
    		json.put("airport_city", this.city);
    		json.put("airport_code", this.code);
    		json.put("airport_name", this.name);
    		json.put("pinyin", this.pinyin);
    	}catch(JSONException e)
    	{
    		e.printStackTrace();
    	}
    	
    	return json;
    }

    public void readFromParcel(Parcel p)
    {
        if(p != null) {
            try {
                // Reads the single string that writeToParcel wrote; a malformed string is printed
                // and leaves the fields unset.
                String json = p.readString();
                fromJson(new JSONObject(json));
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel p, int flags) 
    {
        p.writeString(toJson().toString());
    }
    
    public static final Parcelable.Creator<Airport> CREATOR = new Parcelable.Creator<Airport>()
    {
        public Airport createFromParcel(Parcel p)
        {
            return new Airport(p);
        }

        public Airport[] newArray(int size)
        {
           return new Airport[size];

        }
    };


    // The old home (apps.view.AirportInfoView) passes and receives this Parcelable, while the
    // airport screens and their picker pass plane2's Serializable PlaneAirport2. These convert.

    /** The airport in the intent's extra, sent as either form; null when absent. */
    public static com.quavitia.plane2.bean.PlaneAirport2 airportExtra(android.content.Intent intent, String key)
    {
        // Guards against an intent with no extras; the method returns null when the key is absent
        // or holds neither type.
        Object extra = intent.getExtras() == null ? null : intent.getExtras().get(key);
        if (extra instanceof Airport)
        {
            Airport a = (Airport) extra;
            // Only the four data fields are copied, so the selected flag does not travel to the
            // PlaneAirport2.
            com.quavitia.plane2.bean.PlaneAirport2 p = new com.quavitia.plane2.bean.PlaneAirport2();
            p.setCode(a.code);
            p.setName(a.name);
            p.setCity(a.city);
            p.setPinyin(a.pinyin);
            return p;
        }
        return extra instanceof com.quavitia.plane2.bean.PlaneAirport2 ? (com.quavitia.plane2.bean.PlaneAirport2) extra : null;
    }

    /** This airport made from the picker's PlaneAirport2; null for null. */
    public static Airport from(com.quavitia.plane2.bean.PlaneAirport2 p)
    {
        if (p == null)
        {
            return null;
        }
        Airport a = new Airport();
        a.code = p.getCode();
        a.name = p.getName();
        a.city = p.getCity();
        a.pinyin = p.getPinyin();
        // Derives the initial the same way fromJson does, so airports built either way sort and
        // group alike.
        if (!StringUtils.isEmpty(a.pinyin))
        {
            a.initial = a.pinyin.substring(0, 1).toUpperCase();
        }
        return a;
    }
}
