/*
 * Lists status messages for a flight, each row showing the message content and a timestamp built
 * from its date and time. setMessages replaces the list and redraws. getView inflates a row once,
 * keeps its two text views in a tagged holder, and refreshes them on every bind.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.model.plane.bean.FlightStatus.FlightStatusMessage;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 航班动态信息适配器
 * 
 */
public class StatusMessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FlightStatusMessage> messages;

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	public StatusMessageAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		messages = new ArrayList<FlightStatusMessage>();
	}

	/**
	 * A null argument is ignored; otherwise the list is stored by reference and the view
	 * refreshes.
	 */
	public void setMessages(List<FlightStatusMessage> messages) {
		if (null != messages) {
			this.messages = messages;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	public FlightStatusMessage getMessage(int index) {
		return messages.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StatusMessageViewHolder holder = null;
		if (convertView == null) {
			holder = new StatusMessageViewHolder();
			convertView = inflater.inflate(R.layout.view_plane_status_message_list_item, null);

			holder.contentView = (TextView) convertView.findViewById(R.id.TextViewMessageContent);
			holder.dateView = (TextView) convertView.findViewById(R.id.TextViewMessageDate);

			convertView.setTag(holder);
		} else {
			holder = (StatusMessageViewHolder) convertView.getTag();
		}

		FlightStatusMessage message = messages.get(position);
		holder.contentView.setText(message.content);
		// Date and time are joined with one space into a single line.
		holder.dateView.setText(message.date + " " + message.time);

		return convertView;
	}

	public static class StatusMessageViewHolder {
		public TextView contentView;
		public TextView dateView;
	}
}
