/*
 * Holds one flight order and converts it between JSON, Gson and Android parcels. The JSON and
 * parcel constructors both end in setJSONObject. It copies the flat fields and parses the optional
 * forward and backward segments with Gson. It then fills city and airline names by querying the
 * CacheDao module taken from ModuleRegistry. getJSONObject writes the same keys back, and
 * writeToParcel sends that JSON as one string, so unparcelling runs setJSONObject again and looks
 * the names up in the cache again instead of carrying them over.
 */
package com.quavitia.model.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.quavitia.plane2.bean.PlaneAirlines2;
import com.quavitia.plane2.bean.PlaneAirport2;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.db.CacheDao;
import com.quavitia.plane2.utils.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaneOrders implements Parcelable {

    private String orderid;

    /**
     * These SerializedName names apply only when Gson maps the whole order; setJSONObject and
     * getJSONObject use their own keys, such as departairportcode.
     */
    @SerializedName("departairport")
    private String departAirportCode;
    /**
     * departAirportName and arriveAirportName are set only through their setters and getJSONObject
     * does not write them, so after a parcel round trip they are null.
     */
    private String departAirportName;
    @SerializedName("arriveairport")
    private String arriveAirportCode;
    private String arriveAirportName;
    @SerializedName("departtime")
    private String departTime;
    @SerializedName("arrivetime")
    private String arriveTime;
    @SerializedName("orderstatus")
    private String statusStr;
    private String dm;
    private String fn; //航班

    private String date;
    // 价格
    private int price;
    /**
     * airlineName, departCity and arriveCity are derived: setJSONObject recomputes them from the
     * cache on every call, and getJSONObject never writes them.
     */
    private String airlineName;
    private String departCity;
    private String arriveCity;
    /**
     * orderstatusno and triptype are copied as plain ints through optInt and are 0 when missing.
     */
    private int orderstatusno;
    private int triptype;

    public String getAirlineName() {
        return airlineName;
    }

    public String getDepartAirportName() {
        return departAirportName;
    }

    public void setDepartAirportName(String departAirportName) {
        this.departAirportName = departAirportName;
    }

    public String getArriveAirportName() {
        return arriveAirportName;
    }

    public void setArriveAirportName(String arriveAirportName) {
        this.arriveAirportName = arriveAirportName;
    }

    /**
     * Restores an order written by writeToParcel; see readFromParcel for what happens on a null
     * parcel or bad text.
     */
    public PlaneOrders(Parcel source) {
        readFromParcel(source);
    }

    public PlaneOrders(){

    }

    /**
     * Besides copying fields, this runs the cache lookups for city and airline names.
     */
    public PlaneOrders(JSONObject json){
        setJSONObject(json);
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getDepartAirport() {
        return departAirportCode;
    }

    public void setDepartAirport(String departAirport) {
        this.departAirportCode = departAirport;
    }

    public String getArriveAirport() {
        return arriveAirportCode;
    }

    public void setArriveAirport(String arriveAirport) {
        this.arriveAirportCode = arriveAirport;
    }

    public String getDepartTime() {
        return departTime;
    }

    public void setDepartTime(String departTime) {
        this.departTime = departTime;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getTriptype() {
        return triptype;
    }

    public void setTriptype(int triptype) {
        this.triptype = triptype;
    }

    public PlaneOrdersSegment getForwardSegment() {
        return forwardSegment;
    }

    public void setForwardSegment(PlaneOrdersSegment forwardSegment) {
        this.forwardSegment = forwardSegment;
    }

    public PlaneOrdersSegment getBackwardSegment() {
        return backwardSegment;
    }

    public void setBackwardSegment(PlaneOrdersSegment backwardSegment) {
        this.backwardSegment = backwardSegment;
    }

    /**
     * Both segments stay null until setJSONObject finds a non-empty forward or backward object,
     * and getJSONObject leaves a null segment out.
     */
    @SerializedName("forward")
    private PlaneOrdersSegment forwardSegment; //去程航班
    @SerializedName("backward")
    private PlaneOrdersSegment backwardSegment; //返程航班

    /**
     * One leg of the trip, filled by Gson from the nested forward or backward object. The code
     * fields feed the city lookups and flightNo feeds the airline lookup. departCity, arriveCity
     * and airlineName have no SerializedName, so Gson writes them under their field names, but
     * setJSONObject overwrites them from the cache on the next read.
     */
    public class PlaneOrdersSegment implements Serializable{
		private static final long serialVersionUID = 8408724713928825624L;
		@SerializedName("departtime")
        private String departTime; //起飞时间
        @SerializedName("departairport")
        private String departAirport;
        @SerializedName("departairportcode")
        private String departAirportCode;
        @SerializedName("arrivetime")
        private String arriveTime;
        @SerializedName("arriveairport")
        private String arriveAirport;
        @SerializedName("arriveairportcode")
        private String arriveAirportCode;
        @SerializedName("fn")
        private String flightNo;//航班号如CA7612
        @SerializedName("date")
        private String flightDate;//航班日期


        private String departCity;

        private String arriveCity;

        private String airlineName;

        public String getFlightNo() {
            return flightNo;
        }

        public void setFlightNo(String flightNo) {
            this.flightNo = flightNo;
        }

        public String getFlightDate() {
            return flightDate;
        }

        public void setFlightDate(String flightDate) {
            this.flightDate = flightDate;
        }


        public String getDepartTime() {
            return departTime;
        }

        public void setDepartTime(String departTime) {
            this.departTime = departTime;
        }

        public String getDepartAirport() {
            return departAirport;
        }

        public void setDepartAirport(String departAirport) {
            this.departAirport = departAirport;
        }

        public String getDepartAirportCode() {
            return departAirportCode;
        }

        public void setDepartAirportCode(String departAirportCode) {
            this.departAirportCode = departAirportCode;
        }

        public String getArriveTime() {
            return arriveTime;
        }

        public void setArriveTime(String arriveTime) {
            this.arriveTime = arriveTime;
        }

        public String getArriveAirport() {
            return arriveAirport;
        }

        public void setArriveAirport(String arriveAirport) {
            this.arriveAirport = arriveAirport;
        }

        public String getArriveAirportCode() {
            return arriveAirportCode;
        }

        public void setArriveAirportCode(String arriveAirportCode) {
            this.arriveAirportCode = arriveAirportCode;
        }

        public String getDepartCity() {
            return departCity;
        }

        public void setDepartCity(String departCity) {
            this.departCity = departCity;
        }

        public String getArriveCity() {
            return arriveCity;
        }

        public void setArriveCity(String arriveCity) {
            this.arriveCity = arriveCity;
        }

        public String getAirlineName() {
            return airlineName;
        }

        public void setAirlineName(String airlineName) {
            this.airlineName = airlineName;
        }

    }

    /**
     * Nothing in the parcel is a file descriptor, so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setJSONObject(JSONObject obj){
    	// Fetched before the null check because the three lookups after the block run even for a
    	// null obj, then using whatever codes and flight number the order already holds.
    	CacheDao db = ModuleRegistry.getModule(CacheDao.class);
    	if (obj != null) {
    		// optString turns a missing key into "" rather than null, so each field absent from
    		// obj is overwritten with an empty string instead of keeping its old value.
    		orderid = obj.optString("orderid");
    		statusStr = obj.optString("orderstatus");
    		date = obj.optString("date");
    		fn = obj.optString("fn");
    		departAirportCode = obj.optString("departairportcode");
    		arriveAirportCode = obj.optString("arriveairportcode");
    		departTime = obj.optString("departtime");
    		arriveTime = obj.optString("arrivetime");
    		dm = obj.optString("dm");
    		price = obj.optInt("price");
    		orderstatusno = obj.optInt("orderstatusno");
    		triptype = obj.optInt("triptype");
    		// Each segment arrives as a nested object that is read back as a string and parsed
    		// again with Gson. An absent key yields "" and a null one "null"; either leaves that
    		// segment untouched, so a one-way order keeps backwardSegment as it was.
    		String forwardJson  = obj.optString("forward");
    		String backwardJson  = obj.optString("backward");
    		if (!obj.isNull("forward") && !forwardJson.isEmpty()) {
    			// After parsing, the three setters replace any city and airline values that came
    			// in the JSON with cache lookups.
    			forwardSegment = JsonUtils.getInstance().parse2Object(forwardJson,new TypeToken<PlaneOrdersSegment>(){});
	    		forwardSegment.setDepartCity(getCityByCodeFromDB(db,forwardSegment.getDepartAirportCode()));
	    		forwardSegment.setArriveCity(getCityByCodeFromDB(db, forwardSegment.getArriveAirportCode()));
	    		forwardSegment.setAirlineName(getAirlineName(db,forwardSegment.getFlightNo()));
			}
    		if (!obj.isNull("backward") && !backwardJson.isEmpty()) {
    			backwardSegment = JsonUtils.getInstance().parse2Object(backwardJson,new TypeToken<PlaneOrdersSegment>(){});
    			backwardSegment.setDepartCity(getCityByCodeFromDB(db, backwardSegment.getDepartAirportCode()));
    			backwardSegment.setArriveCity(getCityByCodeFromDB(db, backwardSegment.getArriveAirportCode()));
    			backwardSegment.setAirlineName(getAirlineName(db, backwardSegment.getFlightNo()));
			}
		}

    	// The top-level names come from the flat codes and fn, not from the segments; departCity
    	// is the city of the first airport row matching departAirportCode, or "" when none
    	// matches.
    	departCity = getCityByCodeFromDB(db, departAirportCode);
    	arriveCity = getCityByCodeFromDB(db, arriveAirportCode);
    	airlineName = getAirlineName(db, fn);
    }

	/**
	 * Takes the first two characters of the flight number as the airline code: "CA7612" queries
	 * code "CA" and returns the shortname of the first matching row. A null number, one of two
	 * characters or fewer, or no matching row gives "", never null.
	 */
	private String getAirlineName(CacheDao db, String flightNO) {
		if (flightNO != null && flightNO.length() > 2) {
			Map<String, Object> airlineParams = new HashMap<String, Object>();
			airlineParams.put("code", flightNO.substring(0,2));
			List<PlaneAirlines2> selectByKeyValu = db.query(CacheDao.AIRLINE_TABLE, PlaneAirlines2.class, airlineParams);
			if (selectByKeyValu != null && selectByKeyValu.size() > 0) {
				return selectByKeyValu.get(0).getShortname();
			}
		}
		return "";
	}

	/**
	 * Returns the city of the first airport row whose code equals code, or "" when code is null or
	 * nothing matches; an empty code is still queried.
	 */
	private String getCityByCodeFromDB(CacheDao db, String code) {
		if (code != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("code", code);
			List<PlaneAirport2> departAirports = db.query(CacheDao.AIRPORT_TABLE, PlaneAirport2.class, params);
			if (departAirports != null && departAirports.size() > 0) {
				return departAirports.get(0).getCity();
			}
		}
		return "";
	}
	public String getArriveCity() {
        return arriveCity;
    }

    public void setArriveCity(String arriveCity) {
        this.arriveCity = arriveCity;
    }

    public String getDepartCity() {
        return departCity;
    }

    public void setDepartCity(String departCity) {
        this.departCity = departCity;
    }

    public int getOrderstatusno() {
        return orderstatusno;
    }

    public void setOrderstatusno(int orderstatusno) {
        this.orderstatusno = orderstatusno;
    }

	/**
	 * Writes the same keys that setJSONObject reads. Android's JSONObject.put removes a key whose
	 * value is null, so a null field is left out and reads back as "". Segments go through Gson,
	 * which skips null fields by default, and are wrapped again as JSONObject so they nest as
	 * objects.
	 */
	public JSONObject getJSONObject(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("orderid", orderid);
			obj.put("orderstatus", statusStr);
			obj.put("date", date);
			obj.put("fn", fn);
			obj.put("departairportcode", departAirportCode);
			obj.put("arriveairportcode", arriveAirportCode);
			obj.put("departtime", departTime);
			obj.put("arrivetime", arriveTime);
			obj.put("dm", dm);
			obj.put("price", price);
			obj.put("orderstatusno", orderstatusno);
			obj.put("triptype", triptype);
			if (forwardSegment != null) {
				obj.put("forward", new JSONObject(new Gson().toJson(forwardSegment)));
			}
			if (backwardSegment != null) {
				obj.put("backward", new JSONObject(new Gson().toJson(backwardSegment)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}
	/**
	 * Reads the single string that writeToParcel wrote and passes it to setJSONObject, so the
	 * derived names are looked up again. With a null parcel, or text that fails to parse, which is
	 * only logged, the fields stay as they were.
	 */
	public void readFromParcel(Parcel src) {
		  if (src != null) {
		   String str = src.readString();
			try {
				JSONObject obj = new JSONObject(str);
				setJSONObject(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole order travels as one JSON string, so the parcel holds just that string and
		// flags are not used.
		dest.writeString(getJSONObject().toString());
	}

	/**
	 * Each order rebuilt from a parcel goes through the parcel constructor and so through the
	 * cache lookups.
	 */
	public static final Parcelable.Creator<PlaneOrders> CREATOR = new Parcelable.Creator<PlaneOrders>() {

		@Override
		public PlaneOrders createFromParcel(Parcel source) {

			return new PlaneOrders(source);
		}

		@Override
		public PlaneOrders[] newArray(int size) {
			// The new array holds nulls until the caller fills it.
			return new PlaneOrders[size];
		}
	};
}
