/*
 * Lists passengers, one row each with the passenger's name and the card type with card number.
 * setPassengers swaps in a new list and redraws, and getView recycles rows through a holder that
 * caches the two text views.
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

/**
 * 乘机人列表适配器
 */
public class PassengerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<PlanePassenger> passengers;

	
	public PassengerAdapter(Context context){
		inflater = LayoutInflater.from(context);
		passengers = new ArrayList<PlanePassenger>();
	}
	
	/**
	 * A null list is ignored and the current rows stay; otherwise the caller's list is held as is
	 * and the view redraws.
	 */
	public void setPassengers(ArrayList<PlanePassenger> passengers){
		if(passengers != null){
			this.passengers = passengers;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return passengers.size();
	}

	@Override
	public Object getItem(int position) {
		return getPassenger(position);
	}
	
	public PlanePassenger getPassenger(int position){
		return passengers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no ids of their own, so the position is returned.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        PassengerViewHolder holder;
        if(convertView == null){
            holder = new PassengerViewHolder();
            convertView = inflater.inflate(R.layout.view_plane_passenger_list_item, null);

            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.numberView = (TextView)convertView.findViewById(R.id.number);

            convertView.setTag(holder);
        }
        else{
            holder = (PassengerViewHolder)convertView.getTag();
        }

        PlanePassenger p = passengers.get(position);

		holder.nameView.setText(p.getPassengerName());
        // Type and number are joined by two spaces; a null value shows as the text null because of
        // string concatenation.
        holder.numberView.setText(p.getCardTypeName() + "  " + p.getCardNo());

		return convertView;
	}

    public static class PassengerViewHolder{
        public TextView nameView;
        public TextView numberView;
    }
}
