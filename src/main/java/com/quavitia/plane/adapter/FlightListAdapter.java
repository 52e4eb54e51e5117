/*
 * Backs the flight search result list. It reads flights straight from a shared
 * PlaneFlightListModel on every call, so it reflects whatever that model holds at draw time.
 * Callers set the click listeners and image loader before rows are drawn. getView inflates each
 * row once and wires the listeners into it. On every bind it tags the row button with its flight,
 * binds the carrier view, loads the flight image, and fills times, airports, distance, price,
 * status and the sorted segment list.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.core.imageloader.ImageLoader;
import com.quavitia.model.plane.bean.PlaneFlightInfo;
import com.quavitia.model.plane.PlaneFlightListModel;
import com.quavitia.plane.view.PlaneCoFnView;
import com.quavitia.plane.view.PlaneFlightOtaItemView;
import com.quavitia.dalritec.plane.R;

public class FlightListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference and never replaced; changes made to the model show once the list redraws.
	 */
	private PlaneFlightListModel searchResult;

	private View.OnClickListener itemClickListener;
	private View.OnLongClickListener itemLongClickListener;

	private ImageLoader imageLoader;

	@Override
	public Object getItem(int position) {
		return getFlight(position);
	}

	/**
	 * Listeners are read only when a row is first inflated, so rows that already exist keep the
	 * old listener. Set this before the adapter draws.
	 */
	public void setItemClickListener(View.OnClickListener l) {
		this.itemClickListener = l;
	}

	public void setItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

	public FlightListAdapter(Context context, PlaneFlightListModel searchResult) {
		this.searchResult = searchResult;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * getView dereferences this on every bind, so it must be set before the first row is drawn.
	 */
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return searchResult.getFlights().size();
	}

	public PlaneFlightInfo getFlight(int position) {
		return searchResult.getFlights().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses the list's equals-based indexOf, returning -1 when the flight is not present.
	 */
	public int indexOfFlight(PlaneFlightInfo flight) {
		return searchResult.getFlights().indexOf(flight);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlightListViewHolder holder = null;
		if (convertView == null) {
			holder = new FlightListViewHolder();
			convertView = inflater.inflate(R.layout.view_plane_flight_list_item, null);
			holder.itemButton = (Button) convertView.findViewById(R.id.item);
			holder.coView = (PlaneCoFnView) convertView.findViewById(R.id.co);
			holder.infoView = (TextView) convertView.findViewById(R.id.da);
			holder.departTimeView = (TextView) convertView.findViewById(R.id.depart_time);
			holder.arriveTimeView = (TextView) convertView.findViewById(R.id.arrive_time);
			holder.discountView = (TextView) convertView.findViewById(R.id.discount);
			holder.statusView = (TextView) convertView.findViewById(R.id.status);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.otasRoot = (RelativeLayout) convertView.findViewById(R.id.otas_root);
			holder.otasView = (PlaneFlightOtaItemView) convertView.findViewById(R.id.otas);
			// One click listener serves both the row button and the segment item view. The
			// listener can tell rows apart through the tag set on the button at each bind.
			holder.itemButton.setOnClickListener(itemClickListener);
			holder.otasView.setOtaClickListener(itemClickListener);
			holder.itemButton.setOnLongClickListener(itemLongClickListener);
			holder.sharedView = (TextView) convertView.findViewById(R.id.isshared);

			convertView.setTag(holder);
		} else {
			holder = (FlightListViewHolder) convertView.getTag();
		}

		PlaneFlightInfo flight = searchResult.getFlights().get(position);
		// The tag is reset on every bind, so a recycled button reports the flight now at this
		// position rather than the one it was first built for.
		holder.itemButton.setTag(flight);

		holder.coView.bind(searchResult, flight);
		imageLoader.displayImage(flight.getImage(), holder.coView.getIcon());
		holder.departTimeView.setText(flight.getStartTime());
		holder.arriveTimeView.setText(flight.getArriveTime());
		// The HTML line break splits the text into a departure line and an arrival line.
		holder.infoView.setText(Html.fromHtml(flight.getStartAirportName() + flight.getStartStation() + "<br />" + flight.getArriveAirportName() + flight.getArriveStation()));
		holder.discountView.setText(flight.getDistance());
		holder.priceView.setText("￥" + flight.getPrice());
		holder.otasView.setOtas(flight.getSortedSegments());

		// 0: 正常, 1: 票少, 2: 热销
		if (flight.getFlightStatus() != 0) {
			holder.statusView.setVisibility(View.VISIBLE);
			if (flight.getFlightStatus() == 1) {
				holder.statusView.setText("票少");
			} else if (flight.getFlightStatus() == 2) {
				holder.statusView.setText("热销");
			}
		} else {
			// Status 0 hides the label. Hiding it here clears a label left over from the flight
			// this recycled row showed before.
			holder.statusView.setVisibility(View.GONE);
		}

		// Visibility is set on every bind in both directions, so recycled rows never keep a stale
		// state.
		holder.sharedView.setVisibility(flight.isShared() ? View.VISIBLE : View.GONE);
		// The segment area is shown only when flight.isVisible() returns true.
		holder.otasRoot.setVisibility(flight.isVisible() ? View.VISIBLE : View.GONE);

		return convertView;
	}

	public static class FlightListViewHolder {
		public Button itemButton;
		public PlaneCoFnView coView;
		public TextView infoView;
		public TextView departTimeView;
		public TextView arriveTimeView;
		public TextView discountView;
		public TextView priceView;
		public RelativeLayout otasRoot;
		public PlaneFlightOtaItemView otasView;
		public TextView statusView;
		public TextView sharedView;
	}
}
