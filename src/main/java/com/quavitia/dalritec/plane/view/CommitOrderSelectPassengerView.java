/*
 * Keeps the order's passenger list and draws one inflated row per passenger under a header with an
 * add button. Every change to the list, whether add, remove or replace, rebuilds all rows from
 * scratch in refreshPassengerList. Each row's delete button carries its Passenger as the view tag;
 * one shared click listener reads that tag, removes the passenger, then forwards the click to the
 * listener set by setDeletePassengerClickListener.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.dalritec.plane.bean.Passenger;

import java.util.ArrayList;


public class CommitOrderSelectPassengerView extends LinearLayout {

	private LinearLayout passengerListLayout;
	private RelativeLayout headerView;
	private Button addButton;

	private ArrayList<Passenger> passengers;
	private LayoutInflater inflater;
	private View.OnClickListener deleteListener;
	/**
	 * Created during field initialisation, before the constructor body calls initViews, and shared
	 * by every row's delete button.
	 */
	private View.OnClickListener itemDeleteListener = new PassengerDeleteClickListener(
			this);

	public CommitOrderSelectPassengerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
	}

	public CommitOrderSelectPassengerView(Context context) {
		super(context);

		initViews(context);
	}

	public static View.OnClickListener getDeleteListener(CommitOrderSelectPassengerView v) {
		return v.deleteListener;
	}

	/**
	 * Rows are not reused: all are removed and reinflated on each change, so the work grows with
	 * the list size. The button reads 继续添加 once at least one passenger is listed, 添加 when the list
	 * is empty.
	 */
	private void refreshPassengerList() {
		passengerListLayout.removeAllViews();
		for (int i = 0; i < passengers.size(); i++) {
			Passenger p = passengers.get(i);
			RelativeLayout listItemLayout = (RelativeLayout) inflater.inflate(
					2130903094, null);
			TextView nameText = (TextView) listItemLayout
					.findViewById(R.id.commit_order_select_passenger_list_item_layout_name_text_id);
			nameText.setText(p.getName());
			TextView typeText = (TextView) listItemLayout
					.findViewById(R.id.commit_order_select_passenger_list_item_layout_passenger_type_text_id);
			typeText.setText(p.getTypeDescription());
			TextView cardnumText = (TextView) listItemLayout
					.findViewById(R.id.commit_order_select_passenger_list_item_layout_passenger_cardtype_text_id);
			cardnumText.setText(p.getCardnum());
			Button deleteButton = (Button) listItemLayout
					.findViewById(R.id.commit_order_select_passenger_item_layout_delete_button_id);
			// The tag is how the shared delete listener learns which passenger this row shows.
			deleteButton.setTag(p);
			deleteButton.setOnClickListener(itemDeleteListener);
			passengerListLayout.addView(listItemLayout);
		}
		addButton.setText(passengers.size() > 0 ? "继续添加" : "添加");
	}

	private void initViews(Context context) {
		inflater = LayoutInflater.from(context);
		passengers = new ArrayList<Passenger>();

		setOrientation(LinearLayout.VERTICAL);

		headerView = (RelativeLayout) inflater.inflate(
				2130903045, null);
		addView(headerView);

		addButton = (Button) headerView
				.findViewById(R.id.commit_order_passenger_view_addbutton_id);

		LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		passengerListLayout = new LinearLayout(context);
		passengerListLayout.setOrientation(VERTICAL);
		passengerListLayout.setLayoutParams(listLayoutParams);
		addView(passengerListLayout);
	}

	/**
	 * List.remove drops the first element equal to the passenger by its equals method. Null
	 * redraws nothing; rows are still rebuilt if no element matched.
	 */
	private void removePassengerInternal(Passenger passenger) {
		if (passenger != null) {
			passengers.remove(passenger);
			refreshPassengerList();
		}
	}

	public static void removePassenger(CommitOrderSelectPassengerView v,
			Passenger passenger) {
		v.removePassengerInternal(passenger);
	}

	public void addPassenger(Passenger p) {
		if (p != null) {
			passengers.add(p);
			refreshPassengerList();
		}
	}

	/**
	 * Returns the live internal list, not a copy; changes made through it redraw no rows until the
	 * next add, remove or update.
	 */
	public ArrayList<Passenger> getPassengers() {
		return passengers;
	}

	public void setAddPassengerClickListener(View.OnClickListener listener) {
		addButton.setOnClickListener(listener);
	}

	public void setDeletePassengerClickListener(View.OnClickListener listener) {
		deleteListener = listener;
	}

	/**
	 * Replaces the contents rather than the list object, so a reference from getPassengers stays
	 * the same list. A null argument makes addAll throw NullPointerException after the list has
	 * already been cleared.
	 */
	public void updatePassengers(ArrayList<Passenger> passengers) {
		this.passengers.clear();
		this.passengers.addAll(passengers);
		refreshPassengerList();
	}

	/** Removes the row's passenger, then tells the order form. */
	private static class PassengerDeleteClickListener implements View.OnClickListener {
		private final CommitOrderSelectPassengerView view;

		PassengerDeleteClickListener(CommitOrderSelectPassengerView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Removal and redraw happen first, so the outside listener sees the list without this
			// passenger; the button it receives still carries the removed passenger as its tag.
			view.removePassengerInternal((Passenger) v.getTag());
			if (view.deleteListener != null) {
				view.deleteListener.onClick(v);
			}
		}
	}
}
