/*
 * Insurance option row fixed to the "aai" code; key is assigned in createView just before
 * delegating to the base view creation.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.plane2.model.InsuranceItem;

import java.util.ArrayList;

/**
 * aai 保险份数选择器
 */
public class PrimaryInsuranceHolder extends InsuranceOptionHolder {

    public PrimaryInsuranceHolder(ArrayList<InsuranceItem> insurances) {
        super(insurances);
    }

    @Override
    protected View createView() {
        this.key="aai";
        return super.createView();
    }
}
