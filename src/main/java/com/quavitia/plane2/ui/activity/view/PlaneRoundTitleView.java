/*
 * Round-trip title bar that inflates a layout with departure and arrival city labels and a back
 * button, exposes the labels and a back-click hook, and sizes its width from the screen. Every
 * constructor runs init before any getter can be used.
 */
package com.quavitia.plane2.ui.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneRoundTitleView extends RelativeLayout {
	@InjectView(id=R.id.depart_city)
	private TextView departCityView;
	@InjectView(id=R.id.arrive_city)
	private TextView arriveCityView;
	@InjectView(id=R.id.back_btn)
	private Button backButton;
	private RelativeLayout rootView;

	private int screenWidth, screenHeight;

	public PlaneRoundTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlaneRoundTitleView(Context context) {
		super(context);
		init();
	}

	public PlaneRoundTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The context is cast to Activity, so creating this view from any other kind of Context
		// throws ClassCastException.
		Display display = ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		rootView = (RelativeLayout) View.inflate(getContext(),
				R.layout.view_plane_round_title, null);
		super.addView(rootView);
		InjectUtil.inject(this);
	}
	
	public TextView getDepartCityView() {
		return this.departCityView;
	}
	
	public TextView getArriveCityView() {
		return this.arriveCityView;
	}
	
	public void setBackClickListener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width ignores the parent's spec. Children are measured against an exact width of the
		// screen width less 50 pixels, so 1080 gives 1030. Height is taken from the incoming spec.
		int realWidth = View.MeasureSpec.getSize(screenWidth - 50);
		int realHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(realWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec);
		setMeasuredDimension(realWidth, realHeight);
	}
}
