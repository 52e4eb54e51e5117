/*
 * Groups one session's data: the session metrics, the UI-performance event holder and the trace
 * buffer. All three are created in the constructor and never replaced in this class, so its
 * getters return non-null objects. getEvents and getEventMetrics return the same holder.
 * getSessionInfo and getSessionSummary reach into the session metrics for its event store and
 * action data.
 */
package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.data.EventStore;
import com.networkbench.agent.impl.harvest.type.HarvestBase;
import com.networkbench.agent.impl.tracing.TraceBuffer;

public class SessionData extends HarvestBase {

    private SessionMetrics sessionMetrics;
    private UiPerfHarvest events;
    private TraceBuffer traces;

    public SessionData(){
        this.sessionMetrics = new SessionMetrics();
        this.events = new UiPerfHarvest();
        this.traces = new TraceBuffer();
    }

    @Override
    public com.networkbench.com.google.gson.h createGson() {
        return new com.networkbench.com.google.gson.h();
    }

    
    public EventStore getSessionInfo() {
        return sessionMetrics.getEventStore();
    }

    public ActionDatas getSessionSummary(){
        return sessionMetrics.getActionDatas();
    }

    public UiPerfHarvest getEvents() {
        return events;
    }
    
    public TraceBuffer getTraces() {
        return traces;
    }

    public SessionMetrics getSessionMetrics() {
        return sessionMetrics;
    }
    public UiPerfHarvest getEventMetrics() {
        return events;
    }

}
