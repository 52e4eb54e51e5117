/*
 * Drives the agent's harvest cycle as a state machine. It moves from UNINITIALIZED through
 * DISCONNECTED (redirect lookup) and REDIRECTED (connect) to CONNECTED, where each state action
 * uploads metric, request and trace data and tells registered listeners about each phase.
 * performStateAction runs the action for the current state. An action that succeeds moves on with
 * transitionTo and then calls performStateAction again, so one external call can chain from
 * initialization to a first harvest. The transitioning flag lets each action make one state
 * change. Collector error codes send the machine to DISABLED, which it never leaves, or back to
 * REDIRECTED with a forced reconnect.
 */
package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.b.Event;
import com.networkbench.agent.impl.b.EventStore;
import com.networkbench.agent.impl.logging.AgentLogger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.h.AgentSettings;
import com.networkbench.agent.impl.h.HarvestScheduler;
import com.networkbench.agent.impl.h.ServerUrls;
import com.networkbench.agent.impl.tracing.Trace;
import com.networkbench.agent.impl.tracing.TraceBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class HarvestController {
    private final AgentLogger log = LoggerFactory.getLogger();

    /**
     * States of the harvest cycle; transitionTo decides which moves between them are allowed.
     */
    protected enum HarvestState {
        UNINITIALIZED, DISCONNECTED, REDIRECTED, CONNECTED, DISABLED
    }

    /**
     * Must be set through setHarvestConnection before the first performStateAction, since
     * initialize and every upload dereference it.
     */
    private CollectorClient harvestConnection;
    /**
     * Must be set through setDataStores before the first performStateAction, because
     * cleanupExpired reads it at the start of every state action.
     */
    private SessionData dataStores;

    /**
     * When true, connect ignores a saved token and sends a real connect request; error codes 461,
     * 463 and 470 set it, and a successful connect clears it.
     */
    private boolean forceReconnect = false;

    /**
     * onStateChanged sets this true and performStateAction sets it false before running an action,
     * so each action gets at most one state change; later transitionTo calls in the same action
     * are logged and ignored.
     */
    protected boolean transitioning;

    private HarvestState state = HarvestState.UNINITIALIZED;

    /**
     * Starts as the default config; applyConfig copies collector values into this same object, and
     * the cleanup methods read its max data age and max report attempts.
     */
    private AgentConfig harvestConfig = AgentConfig.getDefault();

    /**
     * Guarded by synchronizing on the collection itself; notifications iterate over a snapshot
     * from copyListeners.
     */
    private final Collection<HarvestLifecycle> harvestListeners = new ArrayList();


    public void start() {
        notifyStart();
    }

    public void stop() {
        notifyStop();
    }

    /**
     * Feeds the connection a new DeviceData source plus the token, license key and enabled flag
     * from AgentSettings, then moves to DISCONNECTED and at once runs that state's action, which
     * is redirect.
     */
    protected void initialize() {
        DeviceData deviceData = new DeviceData();
        harvestConnection.setDataSource(deviceData);
        harvestConnection.setToken(AgentSettings.getInstance().getToken());
        harvestConnection.setLicenseKey(AgentSettings.getInstance().getLicenseKey());
        harvestConnection.setEnabled(AgentSettings.getInstance().isEnabled());
        transitionTo(HarvestState.DISCONNECTED);
        performStateAction();
    }


    /**
     * A null response only logs, and a response that is not a success does nothing, so in both
     * cases the state stays DISCONNECTED and the next performStateAction retries.
     */
    protected void redirect() {
        CollectorResponse redirectResponse = harvestConnection.requestRedirectHost();
        if (redirectResponse == null) {
            log.error("Unable to connect to the Redirect.");
            return;
        }

        if (redirectResponse.isSuccess()) {
            // The response message is taken as the host name; it goes both into the shared
            // ServerUrls.collectorUrl with an https prefix and onto the connection.
            String host = redirectResponse.getMessage();
            ServerUrls.collectorUrl = "https://" + host;
            harvestConnection.setCollectorHost(host);

            transitionTo(HarvestState.REDIRECTED);
            performStateAction();
        }

    }


    protected void connect() {
        // A non-empty saved token with no forced reconnect skips the network request; the state
        // becomes CONNECTED but performStateAction is not called here, so the first harvest waits
        // for the next external call.
        if (harvestConnection.getToken() != null && harvestConnection.getToken().length() > 0 && !forceReconnect) {
            // A saved token is available, so the connect request is not needed.
            log.debug("Skipping connect call, saved state is available.");
            notifyResumed();
            transitionTo(HarvestState.CONNECTED);
            return;
        }

        CollectorResponse connectResponse = harvestConnection.connect();

        if (connectResponse == null) {
            log.error("Unable to connect to the Collector.");
            return;
        }

        // A response without a config carries an error status, and its code picks what happens
        // next; any unlisted code leaves state and forceReconnect unchanged.
        AgentConfig collectorConfig = connectResponse.getConfig();
        if (collectorConfig == null) {
            log.error("Unable to configure Harvester using Collector configuration.");
            log.error("errorCode is:" + connectResponse.getErrorStatus().code);
            switch (connectResponse.getErrorStatus().code) {
                case 460:
                    log.error("NBSAgent Disabled!");
                    notifyDisabled();
                    transitionTo(HarvestState.DISABLED);
                    break;
                // connect only runs in REDIRECTED, so transitionTo(REDIRECTED) returns at once
                // because the state is unchanged; the lasting effect of 461, 470 and 463 here is
                // forceReconnect, which makes the next connect send a fresh request instead of
                // reusing the token.
                case 461:
                    transitionTo(HarvestState.REDIRECTED);
                    forceReconnect = true;
                    break;
                case 470:
                    log.error("Configuration has been overdue.");
                    transitionTo(HarvestState.REDIRECTED);
                    forceReconnect = true;
                    break;
                case 463:
                    log.error("Invalid device id(did).");
                    notifyInvalidDeviceId();
                    transitionTo(HarvestState.REDIRECTED);
                    forceReconnect = true;
                    break;

                default:
                    log.error("An unknown error occurred when sent data to the Collector.");
                    return;
            }
            return;
        }
        // The token is put on the connection before sampling mode is checked, so a disabled answer
        // still leaves it there, but it is saved to AgentSettings only on the enabled path.
        harvestConnection.setToken(collectorConfig.getToken());
        // Any sampling mode other than 1 disables the agent; no performStateAction follows, so
        // disable() runs on the next call.
        if (collectorConfig.getSamplingMode() != 1) {
            log.info("NBSAgent disabled");
            transitionTo(HarvestState.DISABLED);
            return;
        } else
            applyConfig(collectorConfig);
        // Milliseconds are truncated to whole seconds, for example 90500 ms becomes 90.
        long lastConnectTime = TimeUnit.SECONDS.convert(
                System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        AgentSettings.getInstance().setLastConnectTime(lastConnectTime);
        AgentSettings.getInstance().setToken(collectorConfig.getToken());

        notifyResumed();
        forceReconnect = false;

        transitionTo(HarvestState.CONNECTED);
        // Runs the CONNECTED action in the same call, so a first harvest follows a successful
        // connect directly.
        performStateAction();
    }


    /**
     * The three uploads run in order and each runs even if an earlier one failed; because a
     * harvest action allows one state change, only the first failing upload's transition takes
     * effect and the others are logged as ignored. Listeners get onHarvestComplete in every case.
     */
    protected void processResponses() {
        handleMetricResponse();
        handleRequestResponse();

        handleTraceResponse();

        notifyHarvestComplete();
    }

    /**
     * The upload tag is set to the session id before uploading. A null or unknown response
     * notifies unavailability and keeps the data; only a success resets it, so data waits for a
     * later cycle until accepted or aged out by cleanupExpired.
     */
    private void handleMetricResponse() {
        AgentSettings.uploadTag = dataStores.getHarvestData().getSession().getId();
        CollectorResponse metricResponse = harvestConnection
                .upload(dataStores.getHarvestData());
        if (metricResponse == null || metricResponse.isUnknown()) {
            notifyUnavailable();
            return;
        }

        if (metricResponse.isError()) {
            notifyConfigError();
            // Unlike connect, 403 also disables here; 461, 470 and 463 move CONNECTED to
            // REDIRECTED, which also fires notifyRedirected through onStateChanged, and force a
            // reconnect.
            switch (metricResponse.getErrorStatus().code) {
                case 403:
                case 460:
                    log.error("NBSAgent Disabled!");
                    notifyDisabled();
                    transitionTo(HarvestState.DISABLED);
                    break;
                case 461:
                    transitionTo(HarvestState.REDIRECTED);
                    forceReconnect = true;
                    break;
                case 470:
                    log.error("Configuration has been overdue.");
                    transitionTo(HarvestState.REDIRECTED);
                    forceReconnect = true;
                    break;
                case 463:
                    log.error("Invalid device id(did).");
                    notifyInvalidDeviceId();
                    transitionTo(HarvestState.REDIRECTED);
                    forceReconnect = true;
                    break;

                default:
                    log.error("An unknown error occurred when sent data to the Collector.");
                    return;
            }
        } else {
            dataStores.getHarvestData().reset();
        }
    }


    /**
     * Same response handling as handleMetricResponse, applied to request data: success resets it,
     * anything else keeps it.
     */
    private void handleRequestResponse() {
        CollectorResponse requestResponse = harvestConnection
                .upload(dataStores.getRequestData());
        if (requestResponse == null || requestResponse.isUnknown()) {
            notifyUnavailable();
            return;
        }

        if (requestResponse.isError()) {
            notifyConfigError();
            switch (requestResponse.getErrorStatus().code) {
                case 403:
                case 460:
                    log.error("NBSAgent Disabled!");
                    notifyDisabled();
                    transitionTo(HarvestState.DISABLED);
                    break;
                case 461:
                    transitionTo(HarvestState.REDIRECTED);
                    forceReconnect = true;
                    break;
                case 470:
                    log.error("Configuration has been overdue.");
                    transitionTo(HarvestState.REDIRECTED);
                    forceReconnect = true;
                    break;
                case 463:
                    log.error("Invalid device id(did).");
                    notifyInvalidDeviceId();
                    transitionTo(HarvestState.REDIRECTED);
                    forceReconnect = true;
                    break;

                default:
                    log.error("An unknown error occurred when sent data to the Collector.");
                    return;
            }
        } else {
            dataStores.getRequestData().reset();
        }
    }


    /**
     * Same response handling again for the trace buffer; traces kept after a failure are dropped
     * by removeExpiredTraces once their report attempts reach the configured maximum.
     */
    private void handleTraceResponse() {
        CollectorResponse traceResponse = harvestConnection
                .upload(dataStores.getTraceBuffer());
        if (traceResponse == null || traceResponse.isUnknown()) {
            notifyUnavailable();
            return;
        }

        if (traceResponse.isError()) {
            notifyConfigError();
            switch (traceResponse.getErrorStatus().code) {
                case 403:
                case 460:
                    log.error("NBSAgent Disabled!");
                    notifyDisabled();
                    transitionTo(HarvestState.DISABLED);
                    break;
                case 461:
                    transitionTo(HarvestState.REDIRECTED);
                    forceReconnect = true;
                    break;
                case 470:
                    log.error("Configuration has been overdue.");
                    transitionTo(HarvestState.REDIRECTED);
                    forceReconnect = true;
                    break;
                case 463:
                    log.error("Invalid device id(did).");
                    notifyInvalidDeviceId();
                    transitionTo(HarvestState.REDIRECTED);
                    forceReconnect = true;
                    break;
                default:
                    log.error("An unknown error occurred when sent data to the Collector.");
                    return;
            }
        } else {
            dataStores.getTraceBuffer().reset();
        }
    }


    /**
     * Runs on every performStateAction while the state is DISABLED; together with the
     * notifyDisabled calls in the error handlers and onStateChanged, listeners can get onDisabled
     * more than once for one disabling.
     */
    protected void disable() {
        HarvestConfig.shutdown();
        notifyDisabled();
    }


    /**
     * Clears transitioning so the action may make one state change and removes expired data before
     * dispatching. Every exception, including an IllegalStateException from a rejected transition,
     * is caught and printed, so callers never see a failure.
     */
    protected void performStateAction() {
        transitioning = false;
        try {
            cleanupExpired();
            switch (state) {
                case UNINITIALIZED:
                    initialize();
                    break;
                case DISCONNECTED:
                    redirect();
                    break;
                case REDIRECTED:
                    notifyConnect();
                    connect();
                    break;
                case CONNECTED:
                    // Order in CONNECTED: connect, harvest and after-harvest listeners, then the
                    // scheduler hook, then the uploads.
                    notifyConnect();
                    notifyHarvest();
                    notifyAfterHarvest();
                    HarvestScheduler.onHarvest();
                    processResponses();
                    break;
                case DISABLED:
                    disable();
                    break;
                default:
                    throw new IllegalStateException();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rejects a second change within one action and ignores a move to the current state; any other
     * move must appear in the table below or IllegalStateException is thrown. Nothing leaves
     * DISABLED, and CONNECTED can never go back to UNINITIALIZED.
     */
    protected void transitionTo(HarvestState newState) {
        if (transitioning) {
            log.warning("Ignoring multiple transition: " + newState);
            return;
        }

        if (state == newState) {
            return;
        }

        switch (state) {
            case UNINITIALIZED:
                if (!isOneOf(newState, HarvestState.DISCONNECTED, HarvestState.REDIRECTED,
                        newState, HarvestState.CONNECTED, HarvestState.DISABLED)) {
                    throw new IllegalStateException();
                }

                break;
            case DISCONNECTED:
                if (!isOneOf(newState, HarvestState.UNINITIALIZED, HarvestState.REDIRECTED, HarvestState.CONNECTED, HarvestState.DISABLED)) {
                    throw new IllegalStateException();
                }
                break;
            case REDIRECTED:
                if (!isOneOf(newState, HarvestState.UNINITIALIZED,
                        HarvestState.DISCONNECTED, HarvestState.CONNECTED, HarvestState.DISABLED)) {
                    throw new IllegalStateException();
                }
                break;
            case CONNECTED:
                if (!isOneOf(newState, HarvestState.DISCONNECTED,
                        HarvestState.REDIRECTED, HarvestState.DISABLED)) {
                    throw new IllegalStateException();
                }
                break;
            case DISABLED:
            default:
                throw new IllegalStateException();
        }

        onStateChanged(newState);
    }

    /**
     * Copies into the existing config object rather than replacing it, then publishes that object
     * as the shared HarvestConfig configuration.
     */
    private void applyConfig(AgentConfig collectorConfig) {
        harvestConfig.copyFrom(collectorConfig);
        HarvestConfig.setConfiguration(harvestConfig);

    }

    /**
     * Redirect and disable notifications fire only when leaving CONNECTED; REDIRECTED to DISABLED
     * from connect's 460 adds none here. The new state is recorded, then transitioning locks out
     * further changes.
     */
    private void onStateChanged(HarvestState newState) {
        if (newState == HarvestState.CONNECTED)
            log.info("connect success");

        if (state == HarvestState.CONNECTED) {
            if (newState == HarvestState.REDIRECTED) {
                notifyRedirected();
            } else if (newState == HarvestState.DISABLED) {
                notifyDisabled();
            }
        }
        state = newState;
        transitioning = true;
    }

    /**
     * Linear scan; enum constants compare correctly by identity.
     */
    private boolean isOneOf(HarvestState newState, HarvestState... states) {
        boolean found = false;
        for (HarvestState target : states) {
            if (newState == target) {
                found = true;
                break;
            }
        }
        return found;
    }

    public boolean isDisabled() {
        return HarvestState.DISABLED == state;
    }


    /**
     * A null listener is refused with a logged error and a printed stack trace showing the caller;
     * a listener already present by equals is not added twice.
     */
    public void addHarvestListener(HarvestLifecycle listener) {
        if (listener == null) {
            log.error("Can't add null harvest listener");
            new Exception().printStackTrace();
            return;
        }
        synchronized (this.harvestListeners) {
            if (!this.harvestListeners.contains(listener))
                this.harvestListeners.add(listener);
        }
    }

    public void removeHarvestListener(HarvestLifecycle listener) {
        synchronized (this.harvestListeners) {
            if (this.harvestListeners.contains(listener)) {
                this.harvestListeners.remove(listener);
            }
        }
    }


    /**
     * Runs before every state action: metrics and requests are dropped by age, traces by report
     * attempts.
     */
    public void cleanupExpired() {
        removeExpiredMetrics();
        removeExpiredRequests();
        removeExpiredTraces();
    }

    public void removeExpiredMetrics() {
        EventStore store = dataStores.getEvents();
        synchronized (store) {
            Collection<Event> removedMetrics = new ArrayList<Event>();
            long now = System.currentTimeMillis();
            // maxDataAge is in seconds; with 600 it becomes 600000 ms, and an event older than now
            // minus 600000 ms is removed. The comparison is strict, so an event exactly at the
            // limit stays.
            long maxDataAgeMillis = TimeUnit.MILLISECONDS.convert(harvestConfig.getMaxDataAge(), TimeUnit.SECONDS);

            for (Event metric : store.getAll()) {
                if (metric.getTimestamp() < now - maxDataAgeMillis) {
                    removedMetrics.add(metric);
                }
            }

            // Removal is a second pass after iteration ends, so the store is not changed while
            // being walked; both passes hold the store's lock.
            for (Event metric : removedMetrics) {
                store.remove(metric);
            }
        }
    }

    /**
     * Same age rule as removeExpiredMetrics, applied to action data under the request store's
     * lock.
     */
    public void removeExpiredRequests() {
        ActionDatas requestStore = dataStores.getActionDatas();
        synchronized (requestStore) {
            Collection<ActionData> removedRequests = new ArrayList<ActionData>();
            long now = System.currentTimeMillis();
            long maxDataAgeMillis = TimeUnit.MILLISECONDS.convert(harvestConfig.getMaxDataAge(), TimeUnit.SECONDS);
            for (ActionData request : requestStore.getAll()) {
                if (request.getTimestamp() < now - maxDataAgeMillis) {
                    removedRequests.add(request);
                }
            }

            for (ActionData request : removedRequests) {
                requestStore.remove(request);
            }
        }
    }


    public void removeExpiredTraces() {
        TraceBuffer traceStore = dataStores.getTraceBuffer();
        synchronized (traceStore) {
            Collection<Trace> removedTraces = new ArrayList<Trace>();
            long maxReportAttempts = harvestConfig.getMaxReportAttempts();

            for (Trace trace : traceStore.getTraces()) {
                // With a maximum of 3, a trace with 3 attempts is removed and one with 2 is kept.
                if (trace.getReportAttempts() >= maxReportAttempts) {
                    removedTraces.add(trace);
                }
            }

            for (Trace trace : removedTraces) {
                traceStore.remove(trace);
            }
        }
    }

    public void setHarvestConnection(CollectorClient harvestConnection) {
        this.harvestConnection = harvestConnection;
    }

    public void setDataStores(SessionData dataStores) {
        this.dataStores = dataStores;
    }

    /**
     * Each notify method walks a snapshot of the listeners; a single try wraps the whole loop, so
     * an exception from one listener is printed and the listeners after it miss that event.
     */
    private void notifyConnect() {
        try {
            for (HarvestLifecycle listener : copyListeners())
                listener.onConnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void notifyStart() {
        try {
            for (HarvestLifecycle listener : copyListeners())
                listener.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void notifyStop() {
        try {
            for (HarvestLifecycle listener : copyListeners())
                listener.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void notifyHarvest() {
        try {
            for (HarvestLifecycle listener : copyListeners())
                listener.onHarvest();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void notifyAfterHarvest() {
        try {
            for (HarvestLifecycle listener : copyListeners())
                listener.onAfterHarvest();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void notifyDisabled() {
        try {
            for (HarvestLifecycle listener : copyListeners()) {
                listener.onDisabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void notifyRedirected() {
        try {
            for (HarvestLifecycle listener : copyListeners()) {
                listener.onRedirected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void notifyConfigError() {
        try {
            for (HarvestLifecycle listener : copyListeners()) {
                listener.onConfigError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void notifyUnavailable() {
        try {
            for (HarvestLifecycle listener : copyListeners()) {
                listener.onUnavailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void notifyHarvestComplete() {
        try {
            for (HarvestLifecycle listener : copyListeners())
                listener.onHarvestComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void notifyResumed() {
        try {
            for (HarvestLifecycle listener : copyListeners())
                listener.onResumed();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void notifyInvalidDeviceId() {
        try {
            for (HarvestLifecycle listener : copyListeners())
                listener.onInvalidDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the object that applyConfig later copies into and publishes.
     */
    public void setHarvestConfig(AgentConfig harvestConfig) {
        this.harvestConfig = harvestConfig;
    }

    /**
     * The copy is taken under the lock, so listeners may register or unregister during a
     * notification without affecting the loop in progress.
     */
    private Collection<HarvestLifecycle> copyListeners() {
        synchronized (this.harvestListeners) {
            return new ArrayList(this.harvestListeners);
        }
    }
}
