/*
 * Serializes a location as a five-element JSON array of source, accuracy, address, latitude and
 * longitude. The coordinates come from the LocationTracker when it reports a location, and
 * otherwise from the values set through the setters.
 */
package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.harvest.type.HarvestBase;
import com.networkbench.agent.impl.location.LocationTracker;
import com.networkbench.com.google.gson.JsonArray;
import com.networkbench.com.google.gson.JsonNull;
import com.networkbench.com.google.gson.JsonPrimitive;

public class LocationInfo2 extends HarvestBase {
    private String source;
    private int accuracy;
    private String address;
    private double latitude;
    private double longitude;

    @Override
    public JsonArray toJsonArray() {
        JsonArray result = new JsonArray();
        // A null string becomes JSON null, so the array keeps all five slots.
        result.add(source == null ? JsonNull.INSTANCE : new JsonPrimitive(source));
        result.add(new JsonPrimitive(accuracy));
        result.add(address == null ? JsonNull.INSTANCE : new JsonPrimitive(address));
        
        // Tracker coordinates overwrite the stored fields. They therefore carry into later calls
        // and replace any values given to setLatitude or setLongitude. If neither source has
        // supplied a value, both coordinates stay 0.0.
        if (LocationTracker.getInstance().getLocation() != null) {
			latitude = LocationTracker.getInstance().getLocation().getLatitude();
			longitude = LocationTracker.getInstance().getLocation().getLongitude();
		}
        result.add(new JsonPrimitive(latitude));
        result.add(new JsonPrimitive(longitude));
        return result;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
