/*
 * Insurance label row for the "aai" insurance type. It sets insType before delegating to the base
 * init.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.plane2.model.InsuranceModel;

import java.util.ArrayList;

public class PlanePassengerInsuranceAaiLabelHolder extends InsuranceLabelBaseHolder {

    public PlanePassengerInsuranceAaiLabelHolder(ArrayList<InsuranceModel> insList) {
        super(insList);
    }

    @Override
    protected View init() {
        // Assigned before super.init() so the type is already in place when the base
        // initialisation runs.
        insType = "aai";
        return super.init();
    }
}
