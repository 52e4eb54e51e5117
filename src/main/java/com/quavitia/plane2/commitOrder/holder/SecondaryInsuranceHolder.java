/*
 * Insurance option row fixed to the "fdi" code; key is set in createView just before the base
 * class builds the view.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.plane2.model.InsuranceItem;

import java.util.ArrayList;

/**
 * fdi 保险份数选择器
 */
public class SecondaryInsuranceHolder extends InsuranceOptionHolder {

    @Override
    protected View createView() {
        this.key="fdi";
        return super.createView();
    }

    public SecondaryInsuranceHolder(ArrayList<InsuranceItem> insurances) {
        super(insurances);
    }

}
