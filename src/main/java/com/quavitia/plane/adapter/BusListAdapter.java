/*
 * Shows a list of bus entries, one row each with name, route, times and price. setBuses swaps in a
 * new list and makes the list view redraw, which calls getCount and getView. getView reuses
 * recycled rows through the holder kept in each row's tag, so the id lookups run only once per
 * inflated row.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.model.plane.bean.Bus;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

/**
 * 大巴信息适配器
 * 
 */
public class BusListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Bus> buses;

	@Override
	public Object getItem(int position) {
		return getBus(position);
	}

	public BusListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		buses = new ArrayList<Bus>();
	}

	/**
	 * A null argument is ignored and the previous list stays. The list is kept by reference, so
	 * later changes the caller makes to it show at the next redraw.
	 */
	public void setBuses(ArrayList<Bus> buses) {
		if (null != buses) {
			this.buses = buses;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return buses.size();
	}

	public Bus getBus(int index) {
		return buses.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BusListViewHolder holder = null;
		if (convertView == null) {
			holder = new BusListViewHolder();
			convertView = inflater.inflate(R.layout.view_plane_bus_list_item, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.TextViewName);
			holder.departArriveView = (TextView) convertView.findViewById(R.id.TextViewDepartArrive);
			holder.timesView = (TextView) convertView.findViewById(R.id.TextViewTimes);
			holder.priceView = (TextView) convertView.findViewById(R.id.TextViewPrice);

			convertView.setTag(holder);
		} else {
			// A recycled row was built by the branch above, so its tag always holds a holder.
			holder = (BusListViewHolder) convertView.getTag();
		}

		Bus bus = buses.get(position);
		holder.nameView.setText(bus.name);
		// The route text joins both ends with a hyphen, e.g. depart "A" and arrive "B" give "A-B".
		holder.departArriveView.setText(bus.depart + "-" + bus.arrive);
		holder.timesView.setText(bus.times);
		holder.priceView.setText(bus.price);

		return convertView;
	}

	public static class BusListViewHolder {
		public TextView nameView;
		public TextView departArriveView;
		public TextView timesView;
		public TextView priceView;
	}
}
