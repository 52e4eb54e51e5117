/*
 * Lays out a fixed passenger label 70dp wide, followed by a vertical container with one inflated
 * row per passenger. Each row shows the name, the card type and number, and the insurance count.
 * setPassengers replaces the held list with the caller's entries and calls rebuildViews.
 * rebuildViews clears the container and inflates every row again from that list.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.core.util.AppUtils;
import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

/**
 * 显示航班订单中的乘客信息列表
 * 
 */
public class PlaneOrderPassengersView extends LinearLayout {

    /**
     * The view's own list. The caller's list is copied in, so later changes to that list do not
     * show until setPassengers is called again.
     */
    private ArrayList<PlanePassenger> passengers;
    private LinearLayout passengerContainer;
    private LayoutInflater inflater;

    public PlaneOrderPassengersView(Context context) {
        super(context);
        initialize(context);
    }

    public PlaneOrderPassengersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        inflater = LayoutInflater.from(context);
        setOrientation(HORIZONTAL);
        int padding = AppUtils.dpToPx(context, 16);
        // There is no top padding, so the label row sits flush with whatever is above this view.
        setPadding(padding, 0, padding, padding);
        passengers = new ArrayList<PlanePassenger>();

        TextView text = new TextView(context);
        text.setText("乘机人");
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setWidth(AppUtils.dpToPx(context, 70));
        text.setHeight(AppUtils.dpToPx(context, 40));
        text.setGravity(Gravity.CENTER_VERTICAL);
        addView(text);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        passengerContainer = new LinearLayout(context);
        passengerContainer.setOrientation(VERTICAL);
        passengerContainer.setLayoutParams(lp);
        addView(passengerContainer);
    }

    private void rebuildViews(boolean clear) {
        // Clearing first makes each rebuild replace the rows instead of adding to the ones already
        // shown.
        passengerContainer.removeAllViews();
        for (int i = 0; i < passengers.size(); i++) {
            PlanePassenger passenger = passengers.get(i);
            // The row is inflated without a parent, so its root's layout attributes are dropped
            // and the container's default params apply when it is added.
            View passengerView = inflater.inflate(R.layout.view_plane_order_passenger_item, null);
            ((TextView)passengerView.findViewById(R.id.passenger_name)).setText(passenger.getPassengerName());
            ((TextView)passengerView.findViewById(R.id.passenger_number)).setText(passenger.getCardTypeName() + "  " + passenger.getCardNo());
            
            // Only a count of exactly 1 shows as one copy. Every other count shows as its own number.
            if(passenger.getInsuranceCount() == 1){
            	((TextView)passengerView.findViewById(R.id.insurance_id)).setText("保险1份");
            }else{
            	((TextView)passengerView.findViewById(R.id.insurance_id)).setText("保险" + passenger.getInsuranceCount() + "份");
            }
            passengerContainer.addView(passengerView);
        }
    }

    public void setPassengers(ArrayList<PlanePassenger> pp, boolean clear) {
        // The list is cleared before addAll, so a null argument throws after clearing, leaving the
        // list empty and the old rows still on screen.
        passengers.clear();
        passengers.addAll(pp);
        rebuildViews(clear);
    }

}
