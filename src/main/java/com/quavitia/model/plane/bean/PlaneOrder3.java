/*
 * Models a flight order read from a JSON object, adding city and airline names that parseJson
 * looks up in cached airport and airline tables through the CacheDao module. Optional forward and
 * backward legs are nested objects that Gson maps into PlaneOrderLeg, and each leg gets the same
 * lookups as the order. Parcelling writes toJson's text as one string, and reading it runs
 * parseJson again. So only the keys toJson writes cross a parcel, and the derived names are
 * rebuilt on the receiving side.
 */
package com.quavitia.model.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.quavitia.plane2.bean.PlaneAirlines2;
import com.quavitia.plane2.bean.PlaneAirport2;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.db.CacheDao;
import com.quavitia.plane2.utils.GsonHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaneOrder3 implements Parcelable {

    /**
     * Rebuilds an order through the Parcel constructor, which reads back the single JSON string
     * that writeToParcel wrote.
     */
    public static final Parcelable.Creator<PlaneOrder3> CREATOR = new Parcelable.Creator<PlaneOrder3>() {
        @Override
        public PlaneOrder3 createFromParcel(Parcel source) {
            return new PlaneOrder3(source);
        }

        @Override
        public PlaneOrder3[] newArray(int size) {
            return new PlaneOrder3[size];
        }

    };
    private String orderId;
    /**
     * parseJson reads every key by hand and does not use these annotations, so they affect only
     * code that maps the whole order with Gson.
     */
    @SerializedName("orderstatus")
    private String orderStatus;
    private String date;
    private String flightNo;
    @SerializedName("departairport")
    private String departAirportCode;
    @SerializedName("arriveairport")
    private String arriveAirportCode;
    @SerializedName("departtime")
    private String departTime;
    @SerializedName("arrivetime")
    private String arriveTime;
    private String tripCode;
    private int price;
    private int orderStatusNo;
    /**
     * departCity, arriveCity and airlineName are never parsed; parseJson derives them from the
     * airport codes and the flight number at its end.
     */
    private String departCity;
    private String arriveCity;
    private String airlineName;
    /**
     * tripType and both legs are read by parseJson but not written by toJson, so they are not
     * carried through a parcel.
     */
    private int tripType;
    @SerializedName("forward")
    private PlaneOrderLeg forwardLeg;
    @SerializedName("backward")
    private PlaneOrderLeg backwardLeg;

    public String getAirlineName() {
        return airlineName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public String getDate() {
        return date;
    }

    public int getPrice() {
        return price;
    }

    public int getTripType() {
        return tripType;
    }

    public PlaneOrderLeg getForwardLeg() {
        return forwardLeg;
    }

    public PlaneOrderLeg getBackwardLeg() {
        return backwardLeg;
    }

    /**
     * A null parcel leaves every field at its default, and so does malformed text, because
     * readFromParcel only prints the JSONException.
     */
    public PlaneOrder3(Parcel source) {
        readFromParcel(source);
    }

    /**
     * No lookup runs here, so the derived city and airline names stay null until parseJson is
     * called.
     */
    public PlaneOrder3() {

    }

    public PlaneOrder3(JSONObject json) {
        parseJson(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole order travels as one string, so readFromParcel must read exactly one string
        // back.
        dest.writeString(toJson().toString());
    }

    public void readFromParcel(Parcel source) {
        if (source == null)
            return;
        try {
            String s = source.readString();
            JSONObject json = new JSONObject(s);
            parseJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseJson(JSONObject json) {
        // The DAO is fetched before the null check because the lookups at the end run even when
        // json is null.
        CacheDao cd = ModuleRegistry.getModule(CacheDao.class);

        if (json != null) {
            orderId = json.optString("orderid");
            orderStatus = json.optString("orderstatus");
            date = json.optString("date");
            flightNo = json.optString("fn");
            // The code key is preferred, and the short key is the fallback; toJson writes the
            // short key, so after a parcel round trip a value such as "departairport":"ABC" lands
            // here through the fallback.
            departAirportCode = json.optString("departairportcode", json.optString("departairport"));
            arriveAirportCode = json.optString("arriveairportcode", json.optString("arriveairport"));
            departTime = json.optString("departtime");
            arriveTime = json.optString("arrivetime");
            tripCode = json.optString("dm");
            price = json.optInt("price");
            orderStatusNo = json.optInt("orderstatusno");
            tripType = json.optInt("triptype");

            // optString gives "" for a missing key and the nested object's JSON text otherwise,
            // which Gson then parses; a null or empty value leaves that leg as it was.
            String forwardLegJson = json.optString("forward");
            String backwardLegJson = json.optString("backward");

            if (!json.isNull("forward") && !forwardLegJson.isEmpty()) {
                forwardLeg = GsonHelper.getInstance().fromJson(forwardLegJson,
                        new TypeToken<PlaneOrderLeg>() {});
                // Gson fills only the annotated keys, so the leg's city and airline names are
                // filled here using the same lookups as the order.
                forwardLeg.setDepartCity(lookupCityName(cd, forwardLeg.getDepartAirportCode()));
                forwardLeg.setArriveCity(lookupCityName(cd, forwardLeg.getArriveAirportCode()));
                forwardLeg.setAirlineName(lookupAirlineName(cd, forwardLeg.getFlightNo()));
            }
            if (!json.isNull("backward") && !backwardLegJson.isEmpty()) {
                backwardLeg = GsonHelper.getInstance().fromJson(backwardLegJson,
                        new TypeToken<PlaneOrderLeg>() {});
                backwardLeg.setDepartCity(lookupCityName(cd, backwardLeg.getDepartAirportCode()));
                backwardLeg.setArriveCity(lookupCityName(cd, backwardLeg.getArriveAirportCode()));
                backwardLeg.setAirlineName(lookupAirlineName(cd, backwardLeg.getFlightNo()));
            }
        }
        // This also runs for a null json; with null codes the lookups return "", so the derived
        // names become "" rather than null.
        departCity = lookupCityName(cd, departAirportCode);
        arriveCity = lookupCityName(cd, arriveAirportCode);
        airlineName = lookupAirlineName(cd, flightNo);
    }

    /**
     * The first two characters of the flight number are queried as the airline code, and the short
     * name of the first row is used. For "AB123", "AB" is queried. A null number or one of two
     * characters or fewer returns "" without a query, and so does a query with no rows.
     */
    private String lookupAirlineName(CacheDao cd, String fn) {
        String airlineName = "";
        if (fn == null || fn.length() <= 2)
            return airlineName;
        Map<String, Object> alcMap = new HashMap<String, Object>();
        alcMap.put("code", fn.substring(0, 2));
        List<PlaneAirlines2> airlines = cd.query(CacheDao.AIRLINE_TABLE, PlaneAirlines2.class, alcMap);
        if (airlines != null && airlines.size() > 0) {
            airlineName = airlines.get(0).getShortname();
        }
        return airlineName;
    }

    /**
     * Returns the city of the first airport row whose code matches. A null code returns "" without
     * a query; an empty code is still queried.
     */
    private String lookupCityName(CacheDao cd, String airportCode) {
        String cityName = "";
        if (airportCode == null)
            return cityName;
        Map<String, Object> apMap = new HashMap<String, Object>();
        apMap.put("code", airportCode);
        List<PlaneAirport2> airports = cd.query(CacheDao.AIRPORT_TABLE, PlaneAirport2.class, apMap);
        if (airports != null && airports.size() > 0) {
            cityName = airports.get(0).getCity();
        }
        return cityName;
    }

    public String getArriveCity() {
        return arriveCity;
    }

    public String getDepartCity() {
        return departCity;
    }

    public int getOrderStatusNo() {
        return orderStatusNo;
    }

    /**
     * JSONObject.put with a null value drops the key, so a null field is read back by optString as
     * "" after a round trip.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("orderid", orderId);
            json.put("orderstatus", orderStatus);
            json.put("date", date);
            json.put("fn", flightNo);
            json.put("departairport", departAirportCode);
            json.put("arriveairport", arriveAirportCode);
            json.put("departtime", departTime);
            json.put("arrivetime", arriveTime);
            json.put("dm", tripCode);
            json.put("price", price);
            json.put("orderstatusno", orderStatusNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * One leg of the order, built by Gson from the annotated keys; parseJson then sets its city
     * and airline names through the setters, overwriting anything Gson put there.
     */
    public class PlaneOrderLeg implements Serializable {
        @SerializedName("fn")
        private String flightNo;
        @SerializedName("departairportcode")
        private String departAirportCode;
        @SerializedName("arriveairportcode")
        private String arriveAirportCode;
        @SerializedName("date")
        private String date;
        private String departCity;
        private String arriveCity;
        private String airlineName;

        public String getFlightNo() {
            return flightNo;
        }

        public String getDate() {
            return date;
        }

        public String getDepartAirportCode() {
            return departAirportCode;
        }

        public String getArriveAirportCode() {
            return arriveAirportCode;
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
}
