/*
 * Traced measurement of type Custom that carries a MobileEvent, returned by getData.
 */
package com.networkbench.agent.impl.measurement;

import com.networkbench.agent.impl.event.MobileEvent;

public class CustomMeasurement extends TracedMeasurement {
    private MobileEvent data;

    public CustomMeasurement() {
        super(MeasurementType.Custom);
    }

    public MobileEvent getData() {
        return this.data;
    }
}
