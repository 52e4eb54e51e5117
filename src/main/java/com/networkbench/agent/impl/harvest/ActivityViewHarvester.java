/*
 * On each harvest, and only while harvesting is enabled, walks every trace in the current
 * session's trace buffer and makes sure the UI-performance store holds a metric named after that
 * trace's activity. The name is the activity name cut at its first '#' and prefixed with
 * "MobileView/Activity/". A metric is added only when no stored metric already has exactly that
 * name. Nothing happens when the trace buffer is missing or empty, or when the event holder is
 * missing.
 */
package com.networkbench.agent.impl.harvest;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import com.networkbench.agent.impl.event.MobileEvent;
import com.networkbench.agent.impl.tracing.Trace;
import com.networkbench.agent.impl.tracing.TraceBuffer;

public class ActivityViewHarvester extends HarvestTask {

    @Override
    public void onHarvest() {
        if(Harvest.isEnabled()) {
            addActivityMetrics();
        }
    }

    public void addActivityMetrics(){
        SessionData sessionData = Harvest.getAgent().getSessionData();
        TraceBuffer traceBuffer = sessionData.getTraces();
        if(traceBuffer == null || traceBuffer.size() == 0) return;

        UiPerfHarvest uiPerfHarvest = sessionData.getEvents();
        if(uiPerfHarvest == null) return;
        Collection traceObjs = traceBuffer.getTraces();

        Iterator traceIterator = traceObjs.iterator();

        while(traceIterator.hasNext()) {
            Trace trace = (Trace) traceIterator.next();

            // drop the fragment part after '#'
            String activityName = trace.activity.name;
            int delimitPos = activityName.indexOf("#");
            // The test is > 0, not >= 0, so a name that starts with '#' is kept whole.
            // "Main#Detail" becomes "Main" and yields the metric "MobileView/Activity/Main".
            if (delimitPos > 0) {
                activityName = activityName.substring(0, delimitPos);
            }
            String metricName = "MobileView/Activity/" + activityName;
            List<MobileEvent> metricsList = uiPerfHarvest.getUiPerfStore().getMetrics();

            boolean exist = false;
            if(metricsList != null && metricsList.size() > 0){
                for (MobileEvent metric : metricsList) {
                    // This is an exact match, so an existing "MobileView/Activity/MainActivity"
                    // does not count as present for "Main".
                    if(metric.getName().equals(metricName)){
                        exist = true;
                        break;
                    }
                }
            }

            if(exist) continue;
            else {
                uiPerfHarvest.addMetric(new MobileEvent(metricName));
            }

        }

    }
}
