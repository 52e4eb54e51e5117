/*
 * Lists passengers with their name and their card type and number, reusing rows through a Views
 * holder.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

public class PlanePassengerListItemAdapter extends BaseAdapter {
    private LayoutInflater mLif;
    private ArrayList<PlanePassenger> mItems;

    public PlanePassengerListItemAdapter(Context context) {
        mLif = LayoutInflater.from(context);
        mItems = new ArrayList<PlanePassenger>();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored. Otherwise the adapter holds the caller's list itself, so later
     * changes the caller makes to it show up here on the next redraw.
     */
    public void setItems(ArrayList<PlanePassenger> items) {
        if (items != null) {
            mItems = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public PlanePassenger getItem(int position) {
        return mItems.get(position);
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
            convertView = mLif.inflate(R.layout.view_plane_passenger_list_item, null);
            views.name = (TextView) convertView.findViewById(R.id.name);
            views.number = (TextView) convertView.findViewById(R.id.number);
            convertView.setTag(views);
        } else {
            views = (Views) convertView.getTag();
        }

        PlanePassenger p = mItems.get(position);
        views.name.setText(p.getPassengerName());
        // Card type name and card number are joined with two spaces.
        views.number.setText(p.getCardTypeName() + "  " + p.getCardNo());

        return convertView;
    }

    public static class Views {
        public TextView name;
        public TextView number;
    }

}
