/*
 * A text view that keeps a PlaneCity2 together with its text. Each setText that reaches the
 * override renames the kept city, creating one if there is none, and asks it to look up its code.
 * PlaneCitiesInputView reads and writes cities through this view and flips slot on each swap.
 */
package com.quavitia.plane2.ui.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavitia.plane2.bean.PlaneCity2;

public class PlaneCityTextView extends TextView {

    private PlaneCity2 city;

    /**
     * Holds 1 or 2. PlaneCitiesInputView sets and flips it to mark which position this view shows
     * in now.
     */
    public int slot;

    public PlaneCityTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
    }

    public String getCityName() {
        return city.getName();
    }

    public String getCityCode() {
        return city.getCode();
    }

    public PlaneCity2 getCity() {
        return city;
    }

    /**
     * city is cleared first and assigned last because super.setText still reaches the override
     * below, which would otherwise rename the previous city.
     */
    public void setCity(PlaneCity2 the) {
        city = null;
        super.setText(the.getName());
        city = the;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (city == null) {
            city = new PlaneCity2();
        }
        city.setNameThenQueryCode(text.toString());
        super.setText(text, type);
    }

}
