/*
 * Read-only view of a measurement: its type, name, path, timing, thread and whether it has
 * finished.
 */
package com.networkbench.agent.impl.measurement;

public interface MeasurementInfo {
    MeasurementType getType();

    String getName();

    String getPath();

    long getStartTime();

    long getEndTime();

    long getDuration();

    ThreadInfo getThreadInfo();

    boolean isFinished();
}
