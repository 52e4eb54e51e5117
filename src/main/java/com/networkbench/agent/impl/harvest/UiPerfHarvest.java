/*
 * Collects UI performance events in a UiPerfStore and turns them into one JSON report covering the
 * window from startTime to now. toJson files each event under views, components,
 * classifiedComponents or general, chosen first by whether it is a component and then by its name
 * prefix. reset clears the store and restarts the window.
 */
package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.AgentInfo;
import com.networkbench.agent.impl.e.MobileEvent;
import com.networkbench.agent.impl.e.UiPerfStore;
import com.networkbench.agent.impl.harvest.type.HarvestBase2;
import com.networkbench.com.google.gson.Gson;
import com.networkbench.com.google.gson.JsonArray;
import com.networkbench.com.google.gson.JsonObject;
import com.networkbench.com.google.gson.JsonPrimitive;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UiPerfHarvest extends HarvestBase2 {
    private final UiPerfStore uiPerfStore = new UiPerfStore();

    /**
     * Window start in whole seconds since the epoch, truncated, for example 12345678 ms gives
     * 12345.
     */
    private long startTime;

    public UiPerfHarvest() {
        startTime = TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    public void addMetric(MobileEvent metric) {
        uiPerfStore.add(metric);
    }

    public void reset() {
        uiPerfStore.clear();
        startTime = TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    public boolean hasData() {
        return uiPerfStore.hasData();
    }

    public UiPerfStore getUiPerfStore() {
        return uiPerfStore;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.add("type", new JsonPrimitive("uiPerfMetrics"));
        json.add("timeFrom", new JsonPrimitive(Long.valueOf(startTime)));
        json.add("timeTo", new JsonPrimitive(Long.valueOf(TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS))));
        // The interval comes from the shared configuration as it is when the report is built.
        json.add("interval", new JsonPrimitive(Long.valueOf(HarvestConfig.getConfiguration().getInterval())));
        json.add("dev", AgentInfo.getInstance().getDeviceInfo());
        // All four arrays are added empty first and filled later through getAsJsonArray, so each
        // key appears even when no event goes there.
        json.add("views", new JsonArray());
        json.add("components", new JsonArray());
        json.add("classifiedComponents", new JsonArray());
        json.add("general", new JsonArray());

        JsonArray dataList = new JsonArray();

        // Each event becomes a two-element array: the first element is built from a map holding
        // its name, plus its parent for components, and the second is the event's own JSON.
        for (MobileEvent metric : uiPerfStore.getAll()) {
            JsonArray item = new JsonArray();
            Map map = new HashMap();
            map.put("name", metric.getName());

            JsonArray perfList = null;
            String metricName = metric.getName();
            if (metric.isComponent()) {
                perfList = json.getAsJsonArray("components");
                map.put("parent", metric.getParent());
            } else {
                // A non-component named MobileView/Activity/Main goes to views and one named
                // MobileViewSummary/NULL/x to classifiedComponents; any other name goes to
                // general. Components are never sorted by name.
                if (metricName.startsWith("MobileView/Activity/") || metricName.startsWith("MobileView/Background/")) {
                    perfList = json.getAsJsonArray("views");
                } else if (metricName.startsWith("MobileViewSummary/NULL/")) {
                    perfList = json.getAsJsonArray("classifiedComponents");
                } else {
                    perfList = json.getAsJsonArray("general");
                }
            }

            item.add(new Gson().a(map, log));
            item.add(metric.asJson());
            perfList.add(item);
        }
        return json;
    }
}
