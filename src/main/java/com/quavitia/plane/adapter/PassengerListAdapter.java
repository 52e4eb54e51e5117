/*
 * Shows passengers with checkboxes for multiple choice and reports the chosen set.
 * updatePassengers merges a new list into the current one by equality, keeping existing objects
 * and copying check state and insurance counts. It then applies a list of already selected
 * passengers. Each checkbox change goes to onCheckedChanged, which updates the tagged row and
 * sends getSelectedPassengers to the listener.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quavitia.model.plane.bean.CheckedItem;
import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

public class PassengerListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private ArrayList<CheckedItem> passengers;
	private LayoutInflater inflater;
	private PassengerSelectListener listener;

	public static interface PassengerSelectListener {
		public void onSelectionChanged(ArrayList<PlanePassenger> selectedPassengers);
	}

	public void setListener(PassengerSelectListener listener) {
		this.listener = listener;
	}

	public static class PassengerViewHolder {
		public CheckBox selectBox;
		public TextView nameView;
		public TextView numberView;
		public TextView insuranceView;
	}

	public PassengerListAdapter(Context c) {
		inflater = LayoutInflater.from(c);
		passengers = new ArrayList<CheckedItem>();
	}

	/**
	 * A null newPassengers changes nothing. Old objects keep their place and take the check state
	 * and insurance count of their equal new entry, and new entries are appended. For example,
	 * current A, B and new B, C give B (updated), C.
	 */
	public void updatePassengers(ArrayList<CheckedItem> newPassengers, ArrayList<PlanePassenger> selectedPassengers) {
		if (newPassengers != null) {
			ArrayList<CheckedItem> addPassengers = new ArrayList<CheckedItem>();
			ArrayList<CheckedItem> deletePassengers = new ArrayList<CheckedItem>();
			ArrayList<CheckedItem> updatePassengers = new ArrayList<CheckedItem>();
			for (CheckedItem p : newPassengers) {
				if (!passengers.contains(p)) {
					addPassengers.add(p);
				}
			}
			for (CheckedItem p : passengers) {
				if (!newPassengers.contains(p)) {
					deletePassengers.add(p);
				}
			}

			for (CheckedItem p : passengers) {
				if (newPassengers.contains(p)) {
					updatePassengers.add(p);
				}
			}

			// 添加新的
			for (CheckedItem p : addPassengers) {
				passengers.add(p);
			}

			// 移除没有的
			for (CheckedItem p : deletePassengers) {
				passengers.remove(p);
			}

			// 更新选中状态
			for (CheckedItem p : updatePassengers) {
				CheckedItem o = passengers.get(passengers.indexOf(p));
				CheckedItem n = newPassengers.get(newPassengers.indexOf(p));

				o.setChecked(n.getChecked());
				o.setInsuranceCount(n.getInsuranceCount());
			}

			// Applied last, so a passenger found in selectedPassengers ends checked with that
			// insurance count even if the new list had it unchecked. selectedPassengers is read
			// for each row, so it must not be null whenever rows exist.
			for (CheckedItem passenger : passengers) {
				int index = selectedPassengers.indexOf(passenger);
				if (index != -1) {
					passenger.setChecked(true);
					passenger.setInsuranceCount(selectedPassengers.get(index).getInsuranceCount());
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return passengers.size();
	}

	public CheckedItem getPassenger(int position) {
		return passengers.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getPassenger(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PassengerViewHolder holder;
		if (convertView == null) {
			holder = new PassengerViewHolder();
			convertView = inflater.inflate(R.layout.view_plane_select_passenger_list_item, null);
			holder.selectBox = (CheckBox) convertView.findViewById(R.id.select);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.numberView = (TextView) convertView.findViewById(R.id.number);
			holder.insuranceView = (TextView) convertView.findViewById(R.id.insurance);
			// Checked-change callbacks also fire when setChecked below changes a box during
			// rebinding, so the listener can be called while the list scrolls.
			holder.selectBox.setOnCheckedChangeListener(this);
			convertView.setTag(holder);
		} else {
			holder = (PassengerViewHolder) convertView.getTag();
		}

		CheckedItem p = passengers.get(position);
		holder.nameView.setText(p.getPassengerName());
		holder.numberView.setText(p.getCardTypeName() + "  " + p.getCardNo());
		holder.insuranceView.setText(p.getInsuranceText());
		// The tag is set before setChecked so that any callback from the rebind updates this row's
		// item, not the item the recycled view showed before.
		holder.selectBox.setTag(p);
		holder.selectBox.setChecked(p.getChecked());

		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A box without a tag still notifies the listener but changes no row.
		CheckedItem passenger = (CheckedItem) buttonView.getTag();
		if (passenger != null) {
			passenger.setChecked(isChecked);
		}
		if (listener != null) {
			listener.onSelectionChanged(getSelectedPassengers());
		}
	}

	/**
	 * Builds a new list on each call, holding the adapter's own items in list order. The list is
	 * empty when nothing is checked.
	 */
	public ArrayList<PlanePassenger> getSelectedPassengers() {
		ArrayList<PlanePassenger> selectedPassengers = new ArrayList<PlanePassenger>();
		for (CheckedItem p : passengers) {
			if (p.getChecked())
				selectedPassengers.add(p);
		}
		return selectedPassengers;
	}
}
