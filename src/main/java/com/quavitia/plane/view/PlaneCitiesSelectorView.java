/*
 * Wraps an inflated layout that holds depart and arrive buttons, a swap control and a
 * PlaneCitiesInputAnimationView. The depart and arrive strings kept here mirror the animation
 * view: init reads its starting pair, and each setter writes the new value both here and into it.
 * The swap handler reverses the pair through those same setters, then calls the listener from
 * setOnSwapClickListener. A layout listener hands the animation view its measurements once they
 * are known.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quavitia.dalritec.plane.R;

public class PlaneCitiesSelectorView extends FrameLayout {
	private Button departButton;
	private Button arriveButton;
	private PlaneCitiesInputAnimationView animationView;
	private OnClickListener swapClickListener;

	private String depart;
	private String arrive;

	/**
	 * Keeps the field and the animation view in step. animationView is only assigned in init, so
	 * one of the inflating constructors must have run first.
	 */
	public void setDepart(String depart) {
		this.depart = depart;

		this.animationView.setDepart(this.depart);
	}

	public void setArrive(String arrive) {
		this.arrive = arrive;

		this.animationView.setArrive(this.arrive);
	}

	public String getDepart() {
		return this.depart;
	}

	public String getArrive() {
		return this.arrive;
	}

	/**
	 * The listener goes straight to the inner button, so a later call replaces the earlier
	 * listener; the swap control keeps init's own handler.
	 */
	public void setDepartClickListener(OnClickListener listener) {
		this.departButton.setOnClickListener(listener);
	}

	public void setArriveClickListener(OnClickListener listener) {
		this.arriveButton.setOnClickListener(listener);
	}

	/**
	 * Stored rather than attached, because the swap control's handler must exchange the cities
	 * before this runs; null turns the callback off.
	 */
	public void setOnSwapClickListener(OnClickListener listener) {
		this.swapClickListener = listener;
	}

	protected PlaneCitiesSelectorView() {
		super(null);
	}

	// The inflating constructors and the wiring below complete this class for the old search page
	// (apps.view.PlaneMainSearchView): the buttons take the clicks, the animation view draws the
	// two cities over them, and the swap button exchanges the cities before telling its listener.

	public PlaneCitiesSelectorView(Context context) {
		super(context);
		init(context);
	}

	public PlaneCitiesSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.view_plane_cities_selector, this, false);
		addView(rootView);
		this.departButton = (Button) rootView.findViewById(R.id.depart);
		this.arriveButton = (Button) rootView.findViewById(R.id.arrive);
		this.animationView = (PlaneCitiesInputAnimationView) rootView.findViewById(R.id.animation);
		// Starts from whatever the animation view already holds, so getDepart and getArrive match
		// the display before any setter is called.
		this.depart = this.animationView.getDepart();
		this.arrive = this.animationView.getArrive();
		rootView.findViewById(R.id.swapcity).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: depart A, arrive B; tmp keeps A, setDepart(B), then setArrive(A).
				// Because the listener runs last, it already sees the swapped values through
				// getDepart and getArrive.
				String tmp = depart;
				setDepart(arrive);
				setArrive(tmp);
				if (swapClickListener != null) {
					swapClickListener.onClick(v);
				}
			}
		});
		// The animation view places the two cities by the widths known after layout.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Early layout passes can report zero widths; the listener stays registered until
				// both this view and the depart button have a width, so the animation view is
				// never given zero.
				if (getWidth() > 0 && departButton.getWidth() > 0) {
					animationView.setWidth(getWidth());
					animationView.setButtonWidth(departButton.getWidth());
					animationView.setButtonHeight(departButton.getHeight());
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}
}
