/*
 * Holds the measurements of one network action and flattens them into a fixed-position JSON array
 * for harvesting; setters fill the fields first, then toJsonArray reads them.
 */
package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.harvest.type.HarvestBase;
import com.networkbench.com.google.gson.JsonArray;
import com.networkbench.com.google.gson.JsonPrimitive;

public class ActionData extends HarvestBase {
	private String url;
    /**
     * carrier and time show up in toString and getTime but are never written into the JSON array.
     */
    private String carrier;
    private Long time;
    private int actionType;
    private int statusCode;
    private int errorCode;
    private long bytesSent;
    private long bytesReceived;
    private String appData;

    /**
     * Builds an eleven-element array: url, an empty string, actionType, three zero placeholders,
     * statusCode, errorCode, bytesSent, bytesReceived and appData. Each value's meaning comes from
     * its position, so inserting or reordering an entry shifts every later field.
     */
    @Override
    public JsonArray toJsonArray() {
        JsonArray result = new JsonArray();
        result.add(new JsonPrimitive(url));
        result.add(new JsonPrimitive(""));
        result.add(new JsonPrimitive(Integer.valueOf(actionType)));
        result.add(new JsonPrimitive(Integer.valueOf(0)));
        result.add(new JsonPrimitive(Integer.valueOf(0)));
        result.add(new JsonPrimitive(Integer.valueOf(0)));
        result.add(new JsonPrimitive(Integer.valueOf(statusCode)));
        result.add(new JsonPrimitive(Integer.valueOf(errorCode)));
        result.add(new JsonPrimitive(Long.valueOf(bytesSent)));
        result.add(new JsonPrimitive(Long.valueOf(bytesReceived)));
        // A missing appData is passed as null, which Gson's JsonArray stores as JSON null, so the
        // array still has eleven slots.
        result.add(appData == null ? null : new JsonPrimitive(appData));
        return result;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }


    public void setActionType(int actionType) {
        this.actionType = actionType;
    }


    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }
    
    public void setAppData(String appData) {
    	this.appData = appData;
    }

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	/**
	 * Unlike the JSON form, this includes carrier and time, but it leaves out actionType.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("url:" + url)
		.append(" carrier:" + carrier)
		.append(" time:" + time)
		.append(" statusCode:" + statusCode)
		.append(" errorCode:" + errorCode)
		.append(" byteSent:" + bytesSent)
		.append(" bytesRecieved:" + bytesReceived)
		.append(" appData:" + appData);
		return sb.toString();
	}
    
}
