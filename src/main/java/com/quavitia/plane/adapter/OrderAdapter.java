/*
 * Shows flight orders from a PlaneOrdersModel2, reading its item list on every call so the count
 * and rows follow the model's current items. Each row shows order id, status, route and price,
 * then either one-way details or, for trip type 1, the forward and backward legs in a separate
 * section. The view holder caches the text views, while the two sections are looked up by id on
 * each bind to switch their visibility.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.model.plane.PlaneOrdersModel2;
import com.quavitia.model.plane.bean.PlaneOrder3;
import com.quavitia.dalritec.plane.R;

public class OrderAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Held by reference; getOrderItems must return a non-null list, since getCount and getView
     * call it directly.
     */
    private PlaneOrdersModel2 orderList;

    public OrderAdapter(Context context, PlaneOrdersModel2 orders) {
        inflater = LayoutInflater.from(context);
        this.orderList = orders;
    }

    @Override
    public int getCount() {
        return orderList.getOrderItems().size();
    }

    @Override
    public Object getItem(int position) {
        return getOrder(position);
    }

    /**
     * Indexes straight into the model's current items, so a position outside them throws
     * IndexOutOfBoundsException.
     */
    public PlaneOrder3 getOrder(int position) {
        return orderList.getOrderItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            holder = new OrderViewHolder();

            // Inflated without a parent, so the list does not apply the row root's layout
            // parameters.
            convertView = inflater.inflate(R.layout.view_plane_orders_list_item, null);

            holder.departArriveView = (TextView) convertView.findViewById(R.id.TV_depert_and_arrive);
            holder.flyDateView = (TextView) convertView.findViewById(R.id.TV_fly_date);
            holder.orderIdView = (TextView) convertView.findViewById(R.id.TV_orderId);
            holder.statusView = (TextView)convertView.findViewById(R.id.TV_order_status);
            holder.priceView = (TextView)convertView.findViewById(R.id.price);
            holder.flightNameView = (TextView) convertView.findViewById(R.id.flightName);
            holder.flightNoView = (TextView) convertView.findViewById(R.id.flightNo);
            holder.tripTypeView = (TextView) convertView.findViewById(R.id.triptype);

            //roundtrip view
            holder.forwardDateView = (TextView) convertView.findViewById(R.id.forward_date);
            holder.forwardFlightNameView = (TextView) convertView.findViewById(R.id.forward_flight_name);
            holder.forwardFlightNoView = (TextView) convertView.findViewById(R.id.forward_flightno);
            holder.backwardDateView = (TextView) convertView.findViewById(R.id.backward_date);
            holder.backwardFlightNameView = (TextView) convertView.findViewById(R.id.backward_flight_name);
            holder.backwardFlightNoView = (TextView) convertView.findViewById(R.id.backward_flightno);

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        PlaneOrder3 order = orderList.getOrderItems().get(position);
        holder.orderIdView.setText(order.getOrderId());
        holder.statusView.setText(order.getOrderStatus());
        // Status numbers 20 to 25 inclusive are shown in red, every other number in dark grey,
        // which also resets a recycled row.
        if(order.getOrderStatusNo()>19&&order.getOrderStatusNo()<26) {
            holder.statusView.setTextColor(AppContextUtils.getColor(R.color.plane_red_color));
        } else {
            holder.statusView.setTextColor(0xFF333333);
        }
        holder.departArriveView.setText(order.getDepartCity()+"-"+order.getArriveCity());
        // The price follows a yuan sign exactly as getPrice returns it, with no formatting.
        holder.priceView.setText("￥"+order.getPrice());
        // Trip type 1 shows the round-trip section; any other value shows the one-way section.
        if (1 == order.getTripType()) {
            convertView.findViewById(R.id.order_content_oneway).setVisibility(View.GONE);
            convertView.findViewById(R.id.order_content_round).setVisibility(View.VISIBLE);
            holder.tripTypeView.setText("(往返)");

            PlaneOrder3.PlaneOrderLeg forwardLeg = order.getForwardLeg();
            PlaneOrder3.PlaneOrderLeg backwardLeg = order.getBackwardLeg();

            if (forwardLeg != null) {
                // Replaces the order's own route with the forward leg's depart and arrive cities.
                holder.departArriveView.setText(forwardLeg.getDepartCity() + "-" + forwardLeg.getArriveCity());
                holder.forwardDateView.setText(forwardLeg.getDate());
                holder.forwardFlightNoView.setText(forwardLeg.getFlightNo());
                holder.forwardFlightNameView.setText(forwardLeg.getAirlineName());
            }

            if (backwardLeg != null) {
                // A backward leg overrides the forward route and is written arrive city first, so
                // a backward leg from B to A shows A-B.
                holder.departArriveView.setText(backwardLeg.getArriveCity() + "-" + backwardLeg.getDepartCity());
                holder.backwardDateView.setText(backwardLeg.getDate());
                holder.backwardFlightNoView.setText(backwardLeg.getFlightNo());
                holder.backwardFlightNameView.setText(backwardLeg.getAirlineName());
            }
        } else {
            // One-way orders take date, airline and flight number from the order itself rather
            // than from a leg.
            convertView.findViewById(R.id.order_content_oneway).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.order_content_round).setVisibility(View.GONE);
            holder.tripTypeView.setText("(单程)");
            holder.flyDateView.setText(order.getDate());
            holder.flightNameView.setText(order.getAirlineName());
            holder.flightNoView.setText(order.getFlightNo());
        }
        return convertView;
    }

    /**
     * Both sections share orderIdView, statusView, departArriveView, priceView and tripTypeView;
     * the remaining fields belong to one section each.
     */
    public static class OrderViewHolder {
        public TextView orderIdView;
        public TextView statusView;
        public TextView departArriveView;
        public TextView flyDateView;
        public TextView priceView;
        public TextView flightNameView;
        public TextView flightNoView;
        public TextView tripTypeView;

        public TextView forwardDateView;
        public TextView forwardFlightNameView;
        public TextView forwardFlightNoView;
        public TextView backwardDateView;
        public TextView backwardFlightNameView;
        public TextView backwardFlightNoView;
    }
}
