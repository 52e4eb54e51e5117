/*
 * Lays out a fixed label on the left and a vertical list of passenger rows on the right.
 * updatePassengers copies the given list into this view's own list and then calls
 * renderPassengers. renderPassengers drops every existing row and inflates a new item_passenger
 * row for each passenger. It fills the row's text fields and hides the optional lines that have no
 * data.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.dalritec.plane.bean.Passenger;

import java.util.ArrayList;

import unnamed.AppUtils;

// TODO 应缓存View实例 而不是清空、新建
public class OrderBaseInfoPassengersView extends LinearLayout
{
	private LinearLayout passengerContainer;
	private LayoutInflater inflater;
	/**
	 * Owned by this view and never replaced; it is only cleared and refilled by updatePassengers.
	 */
	private ArrayList<Passenger> passengers;
	
	public OrderBaseInfoPassengersView(Context context)
	{
		super(context);
		initView(context);
	}
	
	public OrderBaseInfoPassengersView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context)
	{
		inflater = LayoutInflater.from(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		int padding = AppUtils.dp2px(context, 10);
		// Padding on the left, right and bottom only, with no top padding.
		this.setPadding(padding, 0, padding, padding);
		
		passengers = new ArrayList<Passenger>();
		
		// 名字容器
		TextView passengerNameContainer = new TextView(context);
		passengerNameContainer.setText("乘机人");
		passengerNameContainer.setTextColor(0xFF999999);
		passengerNameContainer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// The label has a fixed width, so the list to its right starts at the same x for every
		// passenger.
		passengerNameContainer.setWidth(AppUtils.dp2px(context, 75));
		passengerNameContainer.setHeight(AppUtils.dp2px(context, 40));
		passengerNameContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		this.addView(passengerNameContainer);
		
		// 乘机人列表
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The list takes the width left over after the label and grows taller with each row.
		passengerContainer = new LinearLayout(context);
		passengerContainer.setOrientation(LinearLayout.VERTICAL);
		passengerContainer.setLayoutParams(lp);
		
		this.addView(passengerContainer);
	}

	
	private void renderPassengers(boolean needType)
	{
		
		LayoutInflater inflater = this.inflater;
		passengerContainer.removeAllViews();
		Passenger passenger;
		for (int i = 0; i < passengers.size(); i++)
		{
			passenger = passengers.get(i);
			// Each row gets its text first and its visibility after. The insurance price stays
			// visible only when the amount prints as non-empty and amount times count is non-zero,
			// so amount 30 with count 0 hides it while count 2 shows it. The ticket and policy
			// number lines are hidden when AppUtils.isEmpty reports their value empty.
			View v = inflater.inflate(R.layout.item_passenger, null);
			
			((TextView)v.findViewById(R.id.item_passenger_name)).setText(passenger.getName());
			((TextView)v.findViewById(R.id.item_passenger_type)).setText(passenger.getTypeShortDescription(needType));
			
			((TextView)v.findViewById(R.id.item_passenger_id)).setText(passenger.getCardtypeString() + " " + passenger.getCardnum());
			((TextView)v.findViewById(R.id.item_passenger_price)).setText(passenger.getTicketPrice());
			((TextView)v.findViewById(R.id.item_passenger_insurance_price)).setText("保险 ¥" + passenger.getInsuranceamount());
			
			((TextView)v.findViewById(R.id.item_passenger_ticketid)).setText("票号 " + passenger.getTicketid());
			((TextView)v.findViewById(R.id.item_passenger_insuranceid)).setText("保单号 " + passenger.getInsuranceid());
			
			((TextView)v.findViewById(R.id.item_passenger_insurance_price))
			.setVisibility(!AppUtils.isEmpty(String.valueOf(passenger.getInsuranceamount())) && passenger.getInsuranceamount() * passenger.getInsurancecount() != 0 ?  View.VISIBLE : View.GONE);
			((TextView)v.findViewById(R.id.item_passenger_ticketid)).setVisibility(AppUtils.isEmpty(passenger.getTicketid()) ? View.GONE : View.VISIBLE);
			((TextView)v.findViewById(R.id.item_passenger_insuranceid)).setVisibility(AppUtils.isEmpty(passenger.getInsuranceid()) ? View.GONE : View.VISIBLE);
			
			
			passengerContainer.addView(v);
		}
	}
	
	/**
	 * Replaces the list rather than appending to it, because the old list is cleared before the
	 * new one is added. A null argument throws from addAll after the clear has already happened.
	 * needType is passed unchanged to each passenger's getTypeShortDescription.
	 */
	public void updatePassengers(ArrayList<Passenger> passengers, boolean needType)
	{
		this.passengers.clear();
		this.passengers.addAll(passengers);
		renderPassengers(needType);
	}
}
