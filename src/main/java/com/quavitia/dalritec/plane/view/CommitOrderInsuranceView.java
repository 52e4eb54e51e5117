/*
 * Shows a single row with an insurance label, a description and a price, set from a flight
 * detail's insurance type and amount. setInsuranceDetail picks the text and price visibility by
 * type, then writes the amount; a null detail is treated as type 0 with amount 0.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AppUtils;
import unnamed.FlightDetailParams;

public class CommitOrderInsuranceView extends LinearLayout {

	private TextView insuranceDescText;
	private PriceView priceView;

	public CommitOrderInsuranceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
	}

	public CommitOrderInsuranceView(Context context) {
		super(context);

		initViews(context);
	}

	/**
	 * Types 1 and 2 give the same text and show the price. Every other value, 0 included, shows
	 * the no-insurance text and hides the price with INVISIBLE, so the row keeps its width.
	 */
	private void setInsuranceText(int type) {
		switch (type) {
		case 1:
			insuranceDescText.setText("每位乘客均需购买1份保险");
			priceView.setVisibility(View.VISIBLE);
			break;
		case 2:
			insuranceDescText.setText("每位乘客均需购买1份保险");
			priceView.setVisibility(View.VISIBLE);
			break;
		default:
			insuranceDescText.setText("本次航班不提供保险");
			priceView.setVisibility(View.INVISIBLE);
			break;
		}
	}

	private void initViews(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);

		// Both text views are 50dp tall with vertically centred text; the price view wraps its
		// content and is pushed down 15.5dp instead, within the same horizontal row.
		int itemHeight = AppUtils.dp2px(context, 50);
		int commonMargin = AppUtils.dp2px(context, 10);
		LinearLayout.LayoutParams textViewParams1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, itemHeight);
		textViewParams1.leftMargin = commonMargin;

		TextView tv;
		tv = new TextView(context);
		tv.setLayoutParams(textViewParams1);
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tv.setTextColor(0xff333333);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setText("保险");
		addView(tv);

		LinearLayout.LayoutParams textViewParams2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, itemHeight);
		// A 20dp gap before the description, against 10dp before the label and before the price.
		textViewParams2.leftMargin = commonMargin * 2;

		insuranceDescText = new TextView(context);
		insuranceDescText.setLayoutParams(textViewParams2);
		insuranceDescText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		insuranceDescText.setTextColor(0xff666666);
		insuranceDescText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		insuranceDescText.setText("每位乘客均需购买1份保险");
		addView(insuranceDescText);

		LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		priceParams.topMargin = AppUtils.dp2px(context, 15.5f);
		priceParams.leftMargin = commonMargin;

		priceView = new PriceView(context);
		priceView.setLayoutParams(priceParams);
		priceView.setPriceSize(15);
		addView(priceView);
	}

	private void updatePrice(int amount) {
		priceView.setPrice(amount);
	}

	public void setInsuranceDetail(FlightDetailParams flightDetail) {
		if (flightDetail == null) {
			setInsuranceText(0);
			// The amount is written even when the price is hidden, so it always matches the last
			// detail given.
			updatePrice(0);
		} else {
			setInsuranceText(flightDetail.getOtaInsuranceType());
			updatePrice(flightDetail.getOtaInsuranceAmount());
		}
	}
}
