/*
 * Measurement that adds a harvest type, which stays null until setHarvestType is called; Custom
 * and Method measurements build on it.
 */
package com.networkbench.agent.impl.measurement;

import com.networkbench.agent.impl.harvest.type.HarvestType;

public class TracedMeasurement extends Measurement {
    private HarvestType type;

    public TracedMeasurement(MeasurementType type) {
        super(type);
    }

    public HarvestType getHarvestType() {
        return this.type;
    }

    public void setHarvestType(HarvestType type) {
        this.type = type;
    }
}
