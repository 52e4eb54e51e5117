/*
 * Feeds a list of flights to a list view and sorts them by price or departure time. It keeps two
 * lists: displayList, which rows are drawn from and which every sort reorders in place, and
 * originalList, which keeps the order received in the constructor or setFlights. sortMode records
 * the last sort, so togglePriceSort and toggleTimeSort can flip direction and resort can apply it
 * again after new data arrives. Each sort calls notifyDataSetChanged so the list redraws.
 */
package com.quavitia.plane2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FlightListAdapter extends BaseAdapter {

	private Context context; 
	private ArrayList<PlaneFlight2> displayList = new ArrayList<PlaneFlight2>();
	private ArrayList<PlaneFlight2> originalList = new ArrayList<PlaneFlight2>();
	// 0: price descending, 1: price ascending, 16: time descending, 17: time ascending
	public int sortMode;

	public FlightListAdapter(Context context, ArrayList<PlaneFlight2> flights) {
		this.context = context;
		displayList.addAll(flights);
		originalList.addAll(flights);
	} 

	@Override
	public int getCount() { 
		return displayList.size();
	}

	@Override
	public Object getItem(int position) {
		return displayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row is reused only when its tag holds a ViewHolder; otherwise a new row is
		// inflated and its views are cached.
		if (convertView == null || (convertView != null && !(convertView.getTag() instanceof ViewHolder))) {
			convertView = View.inflate(context, R.layout.item_flight_list, null);
			convertView.setBackgroundResource(R.drawable.bg_item_underline_list_selector);
			holder = new ViewHolder();
			holder.priceText = (TextView) convertView.findViewById(R.id.price);
			holder.departTimeText = (TextView) convertView.findViewById(R.id.depart_time);
			holder.arriveTimeText = (TextView) convertView.findViewById(R.id.arrive_time);
			holder.arriveStationText = (TextView) convertView.findViewById(R.id.arrive_station);
			holder.departStationText = (TextView) convertView.findViewById(R.id.depart_station);
			holder.discountText = (TextView) convertView.findViewById(R.id.discount);
			holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
			holder.statusText = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();
		PlaneFlight2 flight = displayList.get(position);
		holder.priceText.setText(flight.getPrice() + "");
		holder.departTimeText.setText(flight.getsTime());
		holder.arriveTimeText.setText(flight.getaTime());
		holder.arriveStationText.setText(flight.getaAirportName() + flight.getaStation());
		holder.departStationText.setText(flight.getsAirportName() + flight.getsStation());
		holder.discountText.setText(flight.getDis());
		
		// Status 1 shows the status badge; any other value hides it, so a recycled row does not
		// keep an old badge.
		if (flight.getStatus() == 1){
			holder.statusText.setText("票少");
			holder.statusText.setVisibility(View.VISIBLE);
		} else {
			holder.statusText.setVisibility(View.GONE);
		}
		
		// The title is the carrier name and flight number, then ｜type if a type is present, then
		// ｜(…) listing the stop and shared flags present, then a trailing ｜ when status is 1. For
		// example, a shared non-stop flight with a type gives name fn｜type｜(共享).
		String labelStr = flight.getCoName() +" "+ flight.getFn();
		if (!TextUtils.isEmpty(flight.getPlaneType())) {
			labelStr += "｜" + flight.getPlaneType();
		}

		String addon = "";
		if (flight.getStopTimes() > 0) {
			addon += "经停";
		}

		if (flight.isShared()) {
			if (!TextUtils.isEmpty(addon)) {
				addon += " ";
			}
			addon += "共享";
		}

		if (!TextUtils.isEmpty(addon)) {
			addon = "｜(" + addon + ")";
			labelStr += addon;
		}

		if (flight.getStatus() == 1) {
			labelStr += "｜";
		}

		holder.titleText.setText(labelStr);
		return convertView;
	}

	static class ViewHolder {
		TextView priceText;
		TextView departTimeText;
		TextView arriveTimeText;
		TextView arriveStationText;
		TextView departStationText;
		TextView discountText;
		TextView statusText;
		TextView titleText;
	}

	/**
	 * Replaces both lists without sorting or notifying; call resort or notifyDataSetChanged
	 * afterwards to refresh the rows.
	 */
	public void setFlights(ArrayList<PlaneFlight2> flights) {
		displayList.clear();
		displayList.addAll(flights);
		originalList.clear();
		originalList.addAll(flights);
	}

	/**
	 * Returns the live list, not a copy, so changes made through it affect the adapter.
	 */
	public ArrayList<PlaneFlight2> getOriginalList() {
		return originalList;
	}

	public ArrayList<PlaneFlight2> getDisplayList() {
		return displayList;
	}

	public void sortByTimeAsc() {
		sortMode = 17;
		Collections.sort(displayList, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareFlights((PlaneFlight2) lhs, (PlaneFlight2) rhs);
			}

			public int compareFlights(PlaneFlight2 lhs, PlaneFlight2 rhs) {
				String sl = lhs.getsTime();
				String sr = rhs.getsTime();
				// Departure times must be colon-separated integers, and hour×100+minute gives a
				// comparable number: 09:45 gives 945 and 10:05 gives 1005. A time with no colon or
				// a non-numeric part throws while sorting.
				String[] lhsParts = sl.split(":");
				String[] rhsParts = sr.split(":");
				int hl = 100 * Integer.valueOf(lhsParts[0]);
				int mL = Integer.valueOf(lhsParts[1]);
				int hr = 100 * Integer.valueOf(rhsParts[0]);
				int mR = Integer.valueOf(rhsParts[1]);
				int tl, tr;
				tl = hl + mL;
				tr = hr + mR;

				return tl < tr ? -1 : ((tl > tr) ? 1 : 0); 
			}
		});
		notifyDataSetChanged();
	}

	public void sortByTimeDesc() {
		sortMode = 16;
		Collections.sort(displayList, new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareFlights((PlaneFlight2) lhs, (PlaneFlight2) rhs);
			}

			public int compareFlights(PlaneFlight2 lhs, PlaneFlight2 rhs) {
				String sl = lhs.getsTime();
				String sr = rhs.getsTime();
				String[] lhsParts = sl.split(":");
				String[] rhsParts = sr.split(":");
				int hl = 100 * Integer.valueOf(lhsParts[0]);
				int mL = Integer.valueOf(lhsParts[1]);
				int hr = 100 * Integer.valueOf(rhsParts[0]);
				int mR = Integer.valueOf(rhsParts[1]);
				int tl, tr;
				tl = hl + mL;
				tr = hr + mR;
				// Reverse of the ascending comparison: later departures come first, and equal
				// times return 0.
				return tl >= tr ? tl > tr ? -1 : 0 : 1; 
			}
		});
		notifyDataSetChanged();
	}

	public int togglePriceSort() {
		// Only a current ascending price sort flips to descending; any other mode, including a
		// time sort, switches to ascending price.
		if (sortMode == 1) {
			sortByPriceDesc();
		} else {
			sortByPriceAsc();
		}
		return sortMode;
	}

	public int toggleTimeSort() {
		// Likewise, only an ascending time sort flips to descending.
		if (sortMode == 17) {
			sortByTimeDesc();
		} else {
			sortByTimeAsc();
		}
		return sortMode;
	}

	public void sortByPriceAsc() {
		Collections.sort(displayList, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareFlights((PlaneFlight2) lhs, (PlaneFlight2) rhs);
			}

			public int compareFlights(PlaneFlight2 lhs, PlaneFlight2 rhs) {
				// Collections.sort is stable, so flights with equal prices keep their previous
				// relative order.
				return lhs.getPrice() - rhs.getPrice();  
			}
		});
		// Unlike the time sorts, the price sorts set sortMode after sorting.
		sortMode = 1;
		notifyDataSetChanged();
	}

	public void sortByPriceDesc() {
		Collections.sort(displayList, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareFlights((PlaneFlight2) lhs, (PlaneFlight2) rhs);
			}

			public int compareFlights(PlaneFlight2 lhs, PlaneFlight2 rhs) {
				return rhs.getPrice() - lhs.getPrice(); 
			}
		});
		sortMode = 0;
		notifyDataSetChanged();
	}

	/**
	 * Applies the current sortMode to displayList again; any value other than 0, 1, 16 or 17
	 * leaves the order unchanged.
	 */
	public void resort() {
		switch (sortMode) {
		case 1:
			this.sortByPriceAsc();
			break;
		case 0:
			this.sortByPriceDesc();
			break;
		case 17:
			this.sortByTimeAsc();
			break;
		case 16:
			this.sortByTimeDesc();
			break;
		default:
			break;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
