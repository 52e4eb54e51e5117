/*
 * Lists contact phone entries, one row each with the contact name and a formatted number.
 * setPhones swaps in a new list and redraws, and getView recycles rows through a holder caching
 * both text views.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.model.plane.bean.PlaneContact;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

/**
 * 联系人列表适配器
 */
public class PhoneAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<PlaneContact> phones;
	
	public PhoneAdapter(Context context){
		inflater = LayoutInflater.from(context);
		phones = new ArrayList<PlaneContact>();
	}
	
	public void setPhones(ArrayList<PlaneContact> phones){
		// A null list is ignored; otherwise the caller's list is held as is and the view redraws.
		if(phones != null){
			this.phones = phones;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return phones.size();
	}

	@Override
	public Object getItem(int position) {
		return getPhone(position);
	}
	
	public PlaneContact getPhone(int position){
		// A position outside the list throws IndexOutOfBoundsException.
		return phones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        PhoneViewHolder holder;
        if(convertView == null){
            holder = new PhoneViewHolder();
            convertView = inflater.inflate(R.layout.view_plane_phone_list_item, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.TextViewName);
            holder.phoneView = (TextView)convertView.findViewById(R.id.TextViewPhone);

            convertView.setTag(holder);
        }
        else{
            holder = (PhoneViewHolder)convertView.getTag();
        }

        PlaneContact c = phones.get(position);

		holder.nameView.setText(c.contactName);
        // Area code and extension are optional and each adds a dash only when present: area 010,
        // phone 1234567 and extension 89 give 010-1234567-89, while with neither only 1234567 is
        // shown.
        holder.phoneView.setText((StringUtils.isEmpty(c.contactArea)?"":c.contactArea+"-")+c.contactPhone+
                (StringUtils.isEmpty(c.subInfo)?"":"-"+c.subInfo));

		return convertView;
	}

    public static class PhoneViewHolder{
        public TextView nameView;
        public TextView phoneView;
    }
}
