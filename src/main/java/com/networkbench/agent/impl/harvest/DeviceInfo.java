/*
 * Holds four identifying strings and serializes them as a four-element JSON array, passing each
 * one through validateString first.
 */
package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.harvest.type.HarvestBase;
import com.networkbench.com.google.gson.JsonArray;
import com.networkbench.com.google.gson.JsonPrimitive;

public class DeviceInfo extends HarvestBase {

    private String model;
    private String osVersion;
    private String deviceId;
    private String locale;

    /**
     * Leaves all four fields null.
     */
    public DeviceInfo() {

    }

    public DeviceInfo(String model, String osVersion, String deviceId, String locale) {
        this.model = model;
        this.osVersion = osVersion;
        this.deviceId = deviceId;
        this.locale = locale;
    }

/**
 * The output order is deviceId, model, osVersion, locale, which differs from the constructor's
 * model-first parameter order.
 */
@Override
public JsonArray toJsonArray() {
    JsonArray result = new JsonArray();
    validateString(deviceId);
    result.add(new JsonPrimitive(deviceId));
    validateString(model);
    result.add(new JsonPrimitive(model));
    validateString(osVersion);
    result.add(new JsonPrimitive(osVersion));
    validateString(locale);
    result.add(new JsonPrimitive(locale));
    return result;
}

public String getDeviceId() {
    return this.deviceId;
    }
}
