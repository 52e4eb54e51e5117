/*
 * Holds one flight leg (origin, destination, flight number, date, price and discount), read from
 * JSON and carried through a Parcel as JSON text. setDate takes an eight-digit yyyyMMdd string and
 * stores it as yyyy-MM-dd. It also fills timeMillis with that day's midnight from DateUtils'
 * calendar and displayDate with a formatted date plus a weekday label. Because toJson writes the
 * dashed date, readFromParcel turns it back into eight digits and calls setDate again to restore
 * timeMillis and displayDate. Carrier and cabin are not in the JSON and so are lost in a parcel
 * round trip.
 */
package com.quavitia.model.plane.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import com.quavitia.apps.StringUtils;
import com.quavitia.framework.utils.DateUtils;

public class FlightSegment implements Parcelable 
{
	private String origin;

    private String destination;

    private String carrier;  

    private String flightNo;

    private String cabin;    
    
    private String date;
    
    private String displayDate;
    
    /**
     * Stays 0 until an eight-character date has been parsed.
     */
    private long timeMillis;
    
    private int price;
    
    private int discount;
    
    public String getOrigin()
    {
        return origin;
    }

    public String getDestination()
    {
        return destination;
    }

    public String getCarrier()
    {
        return carrier;
    }

    public void setCarrier(String carrier)
    {
        this.carrier = carrier;
    }

    public String getCabin()
    {
        return cabin;
    }

    public void setCabin(String cabin)
    {
        this.cabin = cabin;
    }
    
    public String getDate()
    {
        return date;
    }
    
    @SuppressLint("SimpleDateFormat")
	public void setDate(String date)
    {
        this.date = date;
        
        // Only eight-character strings are parsed; others, such as the dashed ten-character form,
        // are kept verbatim and leave timeMillis and displayDate unchanged.
        if ( date.length() == 8 )
        {
        	int year = StringUtils.parseIntSafe(date.substring(0, 4));
        	// Calendar months start at zero, so "05" becomes 4.
        	int month = StringUtils.parseIntSafe(date.substring(4, 6)) - 1;
        	int day = StringUtils.parseIntSafe(date.substring(6, 8));
        	
        	Calendar cal = DateUtils.getCalendar();
        	cal.set(year, month, day, 0, 0, 0);
		
        	timeMillis = cal.getTimeInMillis();
		
        	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        	// The stored date is replaced by its dashed yyyy-MM-dd form, which is also what toJson
        	// writes.
        	this.date = df.format(cal.getTime());
        	
        	// The pattern ends with ", " so that the weekday label can follow it directly.
        	df = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5, ");
        	
        	// DAY_OF_WEEK picks one of seven fixed labels, one for each day.
        	switch(cal.get(Calendar.DAY_OF_WEEK))
        	{
        	case Calendar.SUNDAY:
        		displayDate = "\u5468\u65e5";
        		break;
        	case Calendar.MONDAY:
        		displayDate = "\u5468\u4e00";
        		break;
        	case Calendar.TUESDAY:
        		displayDate = "\u5468\u4e8c";
        		break;
        	case Calendar.WEDNESDAY:
        		displayDate = "\u5468\u4e09";
        		break;
        	case Calendar.THURSDAY:
        		displayDate = "\u5468\u56db";
        		break;
        	case Calendar.FRIDAY:
        		displayDate = "\u5468\u4e94";
        		break;
        	case Calendar.SATURDAY:
        		displayDate = "\u5468\u516d";
        		break;
        	}
        	
        	// Gives the localized date, then ", ", then the weekday label chosen above.
        	displayDate = df.format(cal.getTime()) + displayDate;
        }
    }
    
    public long getTimeMillis()
    {
        return timeMillis;
    }    
    
    public String getDisplayDate()
    {
    	return displayDate;
    }
    
    public int getPrice()
    {
    	return price;
    }
    
    public int getDiscount()
    {
        return discount;
    }    
    
    public FlightSegment()
    {
    	super();
    }

    public FlightSegment(Parcel p)
    {
    	super();
    	readFromParcel(p);
    }

    public FlightSegment(JSONObject seg)
    {
        super();
        fromJson(seg);
    }

    @Override
    public int describeContents() 
    {
        return 0;
    }
    
    public void fromJson(JSONObject segment)
    {
        if(segment != null) {
            this.origin = segment.optString("org");         
            this.destination = segment.optString("dst");
            this.flightNo = segment.optString("flightno");
            // optString gives "" for a missing date, and setDate then stores "" with no timestamp.
            this.setDate(segment.optString("date"));
            this.price = segment.optInt("price");
            this.discount = segment.optInt("discount");
        }
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try{
            json.put("org", this.origin);
            json.put("dst", this.destination);
            json.put("flightno", this.flightNo);
            json.put("date", this.date);
            json.put("price", this.price);
            json.put("discount", this.discount);
            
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
                String json = p.readString();
                JSONObject obj = new JSONObject(json);
                fromJson(obj);
                // A dashed yyyy-MM-dd date is rebuilt as yyyyMMdd and passed to setDate again,
                // because fromJson alone would keep only the dashed string with no timeMillis or
                // displayDate.
                String d = obj.optString("date");
                if (d.length() == 10 && d.charAt(4) == '-' && d.charAt(7) == '-') {
                    setDate(d.substring(0, 4) + d.substring(5, 7) + d.substring(8, 10));
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel p, int flags) 
    {
        // Writes only the JSON fields; timeMillis and displayDate are rebuilt on read, but carrier
        // and cabin are not.
        p.writeString(toJson().toString());
    }

    public static final Parcelable.Creator<FlightSegment> CREATOR = new Parcelable.Creator<FlightSegment>()
    {
        public FlightSegment createFromParcel(Parcel p)
        {
            return new FlightSegment(p);
        }

        public FlightSegment[] newArray(int size)
        {
           return new FlightSegment[size];

        }
    };

}
