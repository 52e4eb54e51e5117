/*
 * Lists flight status entries: flight name, an optional second flight name, departure and arrival
 * airport with time, and a status label. setStatuses replaces the list and redraws. getView reuses
 * rows through the tagged holder. It turns each status code into label text and a background
 * colour through StringUtils.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.model.plane.bean.FlightStatus;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.List;

/**
* 航班动态适配器
* 
*/
public class FlightStatusAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FlightStatus> statuses;

	@Override
	public Object getItem(int position) {
		return getStatus(position);
	}

	public FlightStatusAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		statuses = new ArrayList<FlightStatus>();
	}

	/**
	 * A null argument is ignored and the current list kept; a non-null list is stored by
	 * reference.
	 */
	public void setStatuses(List<FlightStatus> statuses) {
		if (null != statuses) {
			this.statuses = statuses;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return statuses.size();
	}

	public FlightStatus getStatus(int index) {
		return statuses.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlightStatusViewHolder holder = null;
		if (convertView == null) {
			holder = new FlightStatusViewHolder();
			convertView = inflater.inflate(R.layout.view_plane_flight_status_list_item, null);

			holder.flightNameView = (TextView) convertView.findViewById(R.id.TextViewName);
			holder.flightName2View = (TextView) convertView.findViewById(R.id.TextViewName2);
			holder.departView = (TextView) convertView.findViewById(R.id.TextViewDepart);
			holder.arriveView = (TextView) convertView.findViewById(R.id.TextViewArrive);
			holder.disView = (TextView) convertView.findViewById(R.id.TextViewDis);

			convertView.setTag(holder);
		} else {
			holder = (FlightStatusViewHolder) convertView.getTag();
		}

		FlightStatus status = statuses.get(position);
		holder.flightNameView.setText(status.flightName);
		// When StringUtils reports the second name empty, "" is written, so a recycled row never
		// shows the previous entry's value.
		holder.flightName2View.setText(StringUtils.isEmpty(status.secondFlightName) ? "" : status.secondFlightName);
		// Airport and time are joined by a single space, and the arrival line below follows the
		// same pattern.
		holder.departView.setText(status.departAirport + " " + status.departTime);
		holder.arriveView.setText(status.arriveAirport + " " + status.arriveTime);
		// Label text and background colour both come from the same status code, so they change
		// together.
		holder.disView.setText(StringUtils.normalizeStatus(status.statusCode));
		holder.disView.setBackgroundColor(StringUtils.statusColor(status.statusCode));

		return convertView;
	}

	public static class FlightStatusViewHolder {
		public TextView flightNameView;
		public TextView flightName2View;
		public TextView departView;
		public TextView arriveView;
		public TextView disView;
	}
}
