package com.quavitia.plane.view;

import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Keeps the depart and arrive strings and passes each one to animationView as it is set. The
 * getters return the stored strings.
 */
public class PlaneCitiesSelectorView extends FrameLayout {
	private Button departButton;
	private Button arriveButton;
	private PlaneCitiesInputAnimationView animationView;
	private OnClickListener swapClickListener;

	private String depart;
	private String arrive;

	/**
	 * The value is stored before animationView is updated, so getDepart already returns it while
	 * the animation view changes.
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

	public void setDepartClickListener(OnClickListener listener) {
		this.departButton.setOnClickListener(listener);
	}

	public void setArriveClickListener(OnClickListener listener) {
		this.arriveButton.setOnClickListener(listener);
	}

	public void setOnSwapClickListener(OnClickListener listener) {
		this.swapClickListener = listener;
	}

	protected PlaneCitiesSelectorView() {
		super(null);
	}
}
