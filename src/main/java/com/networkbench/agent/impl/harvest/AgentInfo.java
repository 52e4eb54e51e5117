/*
 * Takes the app and device descriptions from the agent's static AgentInfo when constructed and
 * serializes them, with the current device id, as a JSON object keyed app, dev and did. The class
 * with the same name in the parent package is written fully qualified to avoid the clash.
 */
package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.harvest.type.HarvestBase2;
import com.networkbench.com.google.gson.JsonObject;
import com.networkbench.com.google.gson.JsonPrimitive;
import java.text.MessageFormat;

public class AgentInfo extends HarvestBase2{
    public String userAgent;
    private DeviceInfo appInfo;
    private DeviceData deviceInfo;

    private String did;

    public AgentInfo() {
        setAppInfo(com.networkbench.agent.impl.AgentInfo.getAppInfo());
        // Device info has to be set before buildUserAgent runs, because that method reads
        // deviceInfo.
        setDeviceInfo(com.networkbench.agent.impl.AgentInfo.getDeviceInfo());
        userAgent = buildUserAgent();
    }

    @Override
    public JsonObject toJsonObject() {
        JsonObject result = new JsonObject();

        validateObject(this.appInfo);
        result.add("app", this.appInfo.toJsonArray());

        validateObject(this.deviceInfo);
        result.add("dev", this.deviceInfo.toJsonArray());

        // The device id is read again on every call rather than cached, and a null id becomes an
        // empty string.
        did = com.networkbench.agent.impl.AgentInfo.getInstance().getDeviceId();
        result.add("did", new JsonPrimitive(did == null ? "" : did));
        return result;
    }

    public void setAppInfo(DeviceInfo info) {
        this.appInfo = info;
    }

    public void setDeviceInfo(DeviceData info) {
        this.deviceInfo = info;
    }

    /**
     * With device type phone and OS version 10, the part in parentheses comes out as (phone 10).
     */
    private String buildUserAgent() {
        String deviceType=deviceInfo.getDeviceType();
        String version=deviceInfo.getOsVersion();

        return MessageFormat.format("Acme Monitor Agent/{0} ({1} {2})",com.networkbench.agent.impl.AgentInfo.getVersion(),deviceType,version);
    }

}
