/*
 * Static entry point for measurement: one shared MeasurementManager receives five listeners and
 * six sinks on initialize and loses them on shutdown. Incoming sources, activities and
 * instrumentation events are dropped while HarvestConfig reports harvesting disabled. Otherwise
 * they go to the matching listener and the manager is flushed, unless automatic flushing has been
 * turned off with setEnabled. initialize starts the harvest scheduler before registering anything,
 * and shutdown stops it before unregistering.
 */
package com.networkbench.agent.impl.measurement;

import com.networkbench.agent.impl.activity.ActivityTracker;
import com.networkbench.agent.impl.harvest.HarvestConfig;
import com.networkbench.agent.impl.instrumentation.InstrumentationEvent;
import com.networkbench.agent.impl.logging.AgentLogger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.measurement.listener.ActivityListener;
import com.networkbench.agent.impl.measurement.listener.EventListener;
import com.networkbench.agent.impl.measurement.listener.InstrumentationListener;
import com.networkbench.agent.impl.measurement.listener.LifecycleListener;
import com.networkbench.agent.impl.measurement.listener.MeasurementListener;
import com.networkbench.agent.impl.measurement.listener.NetworkListener;
import com.networkbench.agent.impl.measurement.sink.CrashSink;
import com.networkbench.agent.impl.measurement.sink.DbSink;
import com.networkbench.agent.impl.measurement.sink.HttpSink;
import com.networkbench.agent.impl.measurement.sink.IoSink;
import com.networkbench.agent.impl.measurement.sink.MeasurementSink;
import com.networkbench.agent.impl.measurement.sink.SqlSink;
import com.networkbench.agent.impl.measurement.sink.WebSink;
import com.networkbench.agent.impl.measurement.source.MeasurementSource;
import com.networkbench.agent.impl.scheduler.HarvestScheduler;

public class MeasurementEngine {
    private static final AgentLogger logger = LoggerFactory.getLogger();
    private static final MeasurementManager manager = new MeasurementManager();
    private static final ActivityListener activityListener = new ActivityListener();
    private static final LifecycleListener lifecycleListener = new LifecycleListener();
    private static final NetworkListener networkListener = new NetworkListener();
    private static final InstrumentationListener instrumentationListener = new InstrumentationListener();
    private static final EventListener eventListener = new EventListener();

    private final static HttpSink httpListener = new HttpSink();
    private final static IoSink ioListener = new IoSink();
    private final static DbSink dbListener = new DbSink();
    private final static WebSink webListener = new WebSink();
    private final static SqlSink sqlListener = new SqlSink();
    private final static CrashSink crashListener = new CrashSink();

    /**
     * Gates only the automatic flush after the add calls; flush itself still runs when this is
     * false.
     */
    private static boolean enabled = true;

    public static void initialize() {
        logger.debug("Measurement Engine initialized.");
        HarvestScheduler.start();
        addListener(activityListener);
        addListener(lifecycleListener);
        addListener(networkListener);
        addListener(instrumentationListener);
        addListener(eventListener);

        addMeasurement(httpListener);
        addMeasurement(ioListener);
        addMeasurement(dbListener);
        addMeasurement(webListener);
        addMeasurement(sqlListener);
        addMeasurement(crashListener);

    }

    public static void shutdown() {
        HarvestScheduler.stop();
        // Clears only the manager's activity map; listeners and sinks are removed one by one
        // below.
        manager.clear();
        logger.debug("Measurement Engine shutting down.");
        removeListener(activityListener);
        removeListener(lifecycleListener);
        removeListener(networkListener);
        removeListener(instrumentationListener);
        removeListener(eventListener);
        removeMeasurement(httpListener);
        removeMeasurement(ioListener);
        removeMeasurement(dbListener);
        removeMeasurement(webListener);
        removeMeasurement(sqlListener);
        removeMeasurement(crashListener);

    }


    public static void addMeasurementSource(MeasurementSource source) {
        // Nothing is recorded or flushed when harvesting is disabled; the same gate guards
        // addActivity, removeActivity and addInstrumentation.
        if (!HarvestConfig.isDisabled()) {
            lifecycleListener.onMeasurementSource(source);
            flushIfEnabled();
        }
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    private static void flushIfEnabled() {
        if (enabled) {
            flush();
        }
    }

    /**
     * Flushes the manager's store whatever the enabled flag says.
     */
    public static void flush() {
        manager.flush();
    }

    public static void addActivity(ActivityTracker activity) {
        if (HarvestConfig.isDisabled()) {
            logger.debug("harvest is disabled");
        } else {
            // Ending the activity first detaches its sink from the store and calls finish on it,
            // so the network listener is handed an activity that has already been finished.
            manager.endActivity(activity);
            networkListener.onActivity(activity);
            flushIfEnabled();
        }
    }

    /**
     * Unlike addActivity, this ends the activity without notifying the network listener or
     * flushing.
     */
    public static void removeActivity(ActivityTracker activity) {
        if (!HarvestConfig.isDisabled()) {
            manager.endActivity(activity);
        }
    }

    public static void addInstrumentation(InstrumentationEvent event) {
        if (!HarvestConfig.isDisabled()) {
            instrumentationListener.onInstrumentation(event);
            flushIfEnabled();
        }
    }

    /**
     * These four pass straight through to the shared manager, which forwards them to its
     * MeasurementStore.
     */
    public static void addListener(MeasurementListener listener) {
        manager.addListener(listener);
    }

    public static void removeListener(MeasurementListener listener) {
        manager.removeListener(listener);
    }

    public static void addMeasurement(MeasurementSink measurement) {
        manager.addMeasurement(measurement);
    }

    public static void removeMeasurement(MeasurementSink measurement) {
        manager.removeMeasurement(measurement);
    }
}
