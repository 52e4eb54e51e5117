/*
 * Lists the user's plane orders, reading them live from PlaneOrdersActModel on every call. Each
 * row shows id, status, route and price, then shows either the one-way block or the round-trip
 * block, chosen by triptype. The status text turns red for status numbers 20 through 25.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.model.plane.PlaneOrdersActModel;
import com.quavitia.model.plane.bean.PlaneOrders;
import com.quavitia.dalritec.plane.R;

public class PlaneOrdersAdapter extends BaseAdapter {
	private LayoutInflater mLif;
	private PlaneOrdersActModel mPlaneOrdersActModel;

	public PlaneOrdersAdapter(Context context, PlaneOrdersActModel planeOrdersActModel) {
		mLif = LayoutInflater.from(context);
		mPlaneOrdersActModel = planeOrdersActModel;
	}

	/**
	 * Only asks the list to redraw. The orders belong to the model, so this empties nothing by
	 * itself.
	 */
	public void clear() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPlaneOrdersActModel.getOrders().size();
	}

	@Override
	public PlaneOrders getItem(int position) {
		return mPlaneOrdersActModel.getOrders().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Views views;

		if (convertView == null) {
			views = new Views();

			convertView = mLif.inflate(R.layout.view_plane_orders_list_item, null);
			views.da = (TextView) convertView.findViewById(R.id.TV_depert_and_arrive);
			views.date = (TextView) convertView.findViewById(R.id.TV_fly_date);
			views.orderid = (TextView) convertView.findViewById(R.id.TV_orderId);
			views.status = (TextView) convertView.findViewById(R.id.TV_order_status);
			views.price = (TextView) convertView.findViewById(R.id.price);
			views.flightName = (TextView) convertView.findViewById(R.id.flightName);
			views.flightNo = (TextView) convertView.findViewById(R.id.flightNo);
			views.tripTypeView = (TextView) convertView.findViewById(R.id.triptype);

			views.forwardDateView = (TextView) convertView.findViewById(R.id.forward_date);
			views.forwardFlightNameView = (TextView) convertView.findViewById(R.id.forward_flight_name);
			views.forwardFlightNoView = (TextView) convertView.findViewById(R.id.forward_flightno);

			views.backwardDateView = (TextView) convertView.findViewById(R.id.backward_date);
			views.backwardFlightNameView = (TextView) convertView.findViewById(R.id.backward_flight_name);
			views.backwardFlightNoView = (TextView) convertView.findViewById(R.id.backward_flightno);

			convertView.setTag(views);
		} else {
			views = (Views) convertView.getTag();
		}

		PlaneOrders order = mPlaneOrdersActModel.getOrders().get(position);

		views.orderid.setText(order.getOrderid());
		views.status.setText(order.getStatusStr());
		// The bounds are exclusive, so numbers 20 through 25 are red. For example, 19 and 26 both
		// get the dark grey 0xff333333.
		if (order.getOrderstatusno() > 19 && order.getOrderstatusno() < 26) {
			views.status.setTextColor(UIUtils.getColor(R.color.plane_red_color));
		} else {
			views.status.setTextColor(0xff333333);
		}
		// Default route text. On round trips the segment branches below may overwrite it.
		views.da.setText(order.getDepartCity() + "-" + order.getArriveCity());
		views.price.setText("￥" + order.getPrice());
		// 1代表是往返机票,其他为单程
		if (1 == order.getTriptype()) {
			convertView.findViewById(R.id.order_content_oneway).setVisibility(View.GONE);
			convertView.findViewById(R.id.order_content_round).setVisibility(View.VISIBLE);
			views.tripTypeView.setText("(往返)");

			PlaneOrders.PlaneOrdersSegment forwardSegment = order.getForwardSegment();
			PlaneOrders.PlaneOrdersSegment backwardSegment = order.getBackwardSegment();

			// A null segment leaves that block's text views holding whatever the recycled row last
			// showed.
			if (forwardSegment != null) {
				views.da.setText(forwardSegment.getDepartCity() + "-" + forwardSegment.getArriveCity());
				views.forwardDateView.setText(forwardSegment.getFlightDate());
				views.forwardFlightNoView.setText(forwardSegment.getFlightNo());
				views.forwardFlightNameView.setText(forwardSegment.getAirlineName());
			}

			if (backwardSegment != null) {
				// The backward segment's cities are reversed, so a return leg from B to A reads
				// "A-B". When both segments exist, this overwrites the forward route.
				views.da.setText(backwardSegment.getArriveCity() + "-" + backwardSegment.getDepartCity());
				views.backwardDateView.setText(backwardSegment.getFlightDate());
				views.backwardFlightNoView.setText(backwardSegment.getFlightNo());
				views.backwardFlightNameView.setText(backwardSegment.getAirlineName());
			}

		} else {
			convertView.findViewById(R.id.order_content_oneway).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.order_content_round).setVisibility(View.GONE);
			views.tripTypeView.setText("(单程)");
			// One-way rows take date, airline and flight number from the order itself rather than
			// from a segment.
			views.date.setText(order.getDate());
			views.flightName.setText(order.getAirlineName());
			views.flightNo.setText(order.getFn());
		}

		return convertView;
	}

	/**
	 * Holder kept in each row's tag. The forward and backward fields are only filled on round-trip
	 * orders.
	 */
	public static class Views {
		public TextView orderid;
		public TextView da;
		public TextView date;
		public TextView status;
		public TextView price;
        public TextView flightName;
        public TextView flightNo;
		public TextView tripTypeView;

		// 机票为往返方式出现的控件
		public TextView forwardDateView;
		public TextView forwardFlightNoView;
		public TextView forwardFlightNameView;

		public TextView backwardDateView;
		public TextView backwardFlightNoView;
		public TextView backwardFlightNameView;
	}

}
