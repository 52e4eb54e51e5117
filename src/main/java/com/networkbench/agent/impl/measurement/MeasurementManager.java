/*
 * Owns a MeasurementStore and a name-keyed map of activity trackers. Listener, sink and flush
 * calls pass straight to the store. endActivity detaches an activity's sink from the store, drops
 * the activity from the map and finishes it.
 */
package com.networkbench.agent.impl.measurement;

import com.networkbench.agent.impl.activity.ActivityTracker;
import com.networkbench.agent.impl.logging.AgentLogger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.measurement.listener.MeasurementListener;
import com.networkbench.agent.impl.measurement.sink.MeasurementSink;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MeasurementManager {
    /**
     * ConcurrentHashMap rejects null keys, so endActivity throws if an activity's name is null.
     */
    private final Map<String, ActivityTracker> activities = new ConcurrentHashMap();
    private final MeasurementStore store = new MeasurementStore();

    private final AgentLogger logger = LoggerFactory.getLogger();

    public void endActivity(ActivityTracker activity) {
        this.store.removeMeasurement((MeasurementSink) activity.getMeasurementSink());
        this.activities.remove(activity.getName());
        activity.finish();
    }

    /**
     * Empties only the activity map; the store keeps its listeners and sinks.
     */
    public void clear() {
        this.activities.clear();
    }

    public void addListener(MeasurementListener listener) {
        this.store.addListener(listener);
    }

    public void removeListener(MeasurementListener listener) {
        this.store.removeListener(listener);
    }

    public void addMeasurement(MeasurementSink measurement) {
        this.store.addMeasurement(measurement);
    }

    public void removeMeasurement(MeasurementSink measurement) {
        this.store.removeMeasurement(measurement);
    }

    public void flush() {
        this.store.flush();
    }
}
