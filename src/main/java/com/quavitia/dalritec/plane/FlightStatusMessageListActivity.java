/*
 * Shows a flight's notices, parsed from the JSON array string in the "message_list" extra that the
 * detail screen passes. Each JSON object becomes a MessageItem with content, date and time. The
 * resulting list goes to a private adapter that draws each item as a two-line text row.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MessageItem;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import unnamed.AppUtils;

public class FlightStatusMessageListActivity extends RootNextAnimActivity {
	private MessageAdapter messageAdapter;
	
	@Override
	protected void onQueryStart(String queryName) {
	}

	@Override
	protected void onQueryEnd(String queryName, String response) {
	}

	@Override
	protected void onQueryError(String queryName) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.flight_status_message_list);
		
		Button back = (Button)findViewById(R.id.status_back_btn);
		back.setOnClickListener(new MessageBackClickListener(this));
		
		messageAdapter = new MessageAdapter(this);
		
		ListView messageList = (ListView)findViewById(R.id.flight_status_list);
		messageList.setAdapter(messageAdapter);
		
		List<MessageItem> items = new ArrayList<MessageItem>();
		
		try {
			// Only the JSONArray constructor here can throw JSONException, so malformed text
			// leaves the list empty rather than partly filled.
			JSONArray array = new JSONArray(getIntent().getStringExtra("message_list"));
			if(array != null && array.length() > 0) {
				for(int i = 0;i < array.length();++i) {
					// Array elements that are not objects are skipped. optString yields "" for a
					// missing key, so a notice with no time still shows.
					JSONObject obj = array.optJSONObject(i);
					if(obj != null) {
						MessageItem item = new MessageItem();
						item.content = obj.optString("content");
						item.date = obj.optString("date");
						item.time = obj.optString("time");
						
						items.add(item);
					}
				}
			}
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
		
		// Set after the adapter is attached, so notifyDataSetChanged redraws the visible list.
		messageAdapter.setItems(items);
	}

	private static class MessageBackClickListener implements View.OnClickListener {
		private final FlightStatusMessageListActivity activity;

		MessageBackClickListener(FlightStatusMessageListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** A flight's notices, newest last: "time  text". */
	private static class MessageAdapter extends BaseAdapter {
		private final Context context;
		private List<MessageItem> items = new ArrayList<MessageItem>();

		MessageAdapter(Context context) {
			this.context = context;
		}

		void setItems(List<MessageItem> items) {
			// The given list is kept by reference, not copied.
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public MessageItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are code-built TextViews with 12 dp padding, converted to pixels by
			// AppUtils.dp2px. Only a TextView convertView is reused.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			int pad = AppUtils.dp2px(context, 12);
			row.setPadding(pad, pad, pad, pad);
			MessageItem item = items.get(position);
			// The date and time, joined by a space, form the first line and the content forms the
			// second, so every row has two lines even when fields are empty.
			row.setText(item.date + " " + item.time + "\n" + item.content);
			return row;
		}
	}
}
