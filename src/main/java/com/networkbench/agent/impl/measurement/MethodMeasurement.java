/*
 * Traced measurement of type Method, fully populated by its constructor with name, path, start and
 * end times, exclusive time and harvest type.
 */
package com.networkbench.agent.impl.measurement;

import com.networkbench.agent.impl.harvest.type.HarvestType;

public class MethodMeasurement extends TracedMeasurement {
    public MethodMeasurement(String name, String path, long startTime, long endTime, long exclusiveTime, HarvestType type) {
        super(MeasurementType.Method);
        this.setName(name);
        this.setPath(path);
        this.setStartTime(startTime);
        this.setEndTime(endTime);
        this.setExclusiveTime(exclusiveTime);
        this.setHarvestType(type);
    }
}
