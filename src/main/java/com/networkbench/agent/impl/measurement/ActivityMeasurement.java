/*
 * Measurement of type Activity whose name and start and end times are fixed at construction.
 */
package com.networkbench.agent.impl.measurement;

public class ActivityMeasurement extends Measurement {
    public ActivityMeasurement(String name, long startTime, long endTime) {
        super(MeasurementType.Activity);
        this.setName(name);
        this.setStartTime(startTime);
        this.setEndTime(endTime);
    }
}
