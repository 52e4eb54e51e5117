/*
 * Shows the push messages of the first stored account, marks the ones not yet read, and opens a
 * message on tap. onCreate registers a receiver for two image broadcasts, builds the list, deletes
 * the cached "msg" file, sends "New_Message_Broadcast" and starts the "getpushmessagelist" query,
 * and onDestroy unregisters the receiver. The base class reports the query through onQueryStart,
 * onQueryEnd and onQueryError, which switch the reload button, loading layout and progress bar
 * and, on success, compare the server list with the read ids kept in MessageDatabase. A tap writes
 * the message id to that database, clears its unread flag and opens its url in a WebViewActivity
 * or shows its text in a dialog, so the read state set by taps decides the markers after the next
 * query.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.view.SclProgressBar;

import java.io.File;
import java.util.List;

import unnamed.AccountDao;
import unnamed.AppUtils;
import unnamed.MessageDatabase;
import unnamed.PushMessage;
import unnamed.PushMessageResult;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Activity for push message center.
 * 
 */
public class MessageCenterActivity extends RootNextAnimActivity {

	private ListView listView;
	private MessageAdapter adapter;
	private Button reloadButton;
	private RelativeLayout loadingLayout;
	private SclProgressBar progressBar;

	private AdapterView.OnItemClickListener itemClickListener = new MessageItemListener(this);
	
	private MessageReceiver messageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageReceiver =new MessageReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH");
		intentFilter.addAction("com.quavitia.dalritec.BROADCAST_IMAGE_LOADED_FINISH");
		// This registration is paired with unregisterReceiver in onDestroy; moving one without the
		// other leaves the receiver registered or unregisters one that was never added.
		this.registerReceiver(messageReceiver, intentFilter);
		setContentView(R.layout.message_list_layout);

		listView = (ListView) this.findViewById(R.id.phone_list);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		reloadButton = (Button) this.findViewById(R.id.reload_button);
		loadingLayout = (RelativeLayout) this.findViewById(R.id.loading_layout);
		progressBar = (SclProgressBar) this.findViewById(R.id.scl_progress_bar);

		reloadButton.setOnClickListener(new ReloadListener(this));

		Button backButton = (Button) this.findViewById(R.id.top_bar_back);
		backButton.setOnClickListener(new MessageBackListener(this));

		// Delete the cached "msg" file
		File fileDirectory = new File(AppUtils.getCachePath(), "msg");
		if (fileDirectory.exists()) fileDirectory.delete();

		this.sendBroadcast(new Intent("New_Message_Broadcast"));
		// Runs after every view field is assigned, because onQueryStart uses the reload button,
		// loading layout and progress bar.
		queryMessageList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(messageReceiver);
	}

	/**
	 * Queries the push message list for the first account.
	 */
	private void queryMessageList() {
		AccountDao accountDao = new AccountDao(this);
		accountDao.open();
		// The account is read again on each query, so a reload uses whichever account is first at
		// that moment.
		Account account = accountDao.getFirstAccount();
		accountDao.close();

		// The answer arrives in onQueryEnd or onQueryError under the api name
		// "getpushmessagelist", which is what those handlers test for.
		startQuery("getpushmessagelist", "uname=?", new String[] { account.getUname() });
	}

	public static MessageAdapter getAdapter(MessageCenterActivity messageCenterActivity) {
		return messageCenterActivity.adapter;
	}
	
	public static void queryMessageListFor(MessageCenterActivity activity) {
		activity.queryMessageList();
	}

	/**
	 * Query before revise loading layout and scroll bar
	 */
	@Override
	protected void onQueryStart(String apiName) {
		// Only this query changes the loading views; other api names leave them as they are.
		if ("getpushmessagelist".equals(apiName)) {
			reloadButton.setVisibility(View.INVISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			progressBar.start();
		}
	}

	/**
	 * Query is successful and remove loading layout and scroll bar. Flags messages not yet read and shows them.
	 */
	@Override
	protected void onQueryEnd(String apiName, String response) {
		// Unlike the start and error handlers, this runs for any api name; the only query started
		// here is "getpushmessagelist".
		reloadButton.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.INVISIBLE);
		progressBar.stop();

		MessageDatabase messageDb = MessageDatabase.getInstance(MessageCenterActivity.this);
		messageDb.open();
		// Read ids are loaded before parsing so each message can be checked against them in the
		// loop below.
		List<String> reads = messageDb.getAllReadedMessageIds();
		messageDb.close();

		// Show messages
		PushMessageResult messageResult = new PushMessageResult(response);
		// The list is replaced only for code "10000" with at least one message; any other code or
		// an empty result leaves the rows already shown in place.
		if ("10000".equals(messageResult.getApiCode()) && messageResult.getMessages().size() > 0) {

			List<PushMessage> workList = messageResult.getMessages();
			for (PushMessage pushMessage : workList) {
				// The unread field becomes true for ids absent from the stored list, which marks the
				// unread messages.
				pushMessage.unread = !reads.contains(pushMessage.messageId);
			}

			// The adapter keeps this list itself, so the unread flags set above are the ones the
			// rows draw.
			adapter.setItems(workList);
		}
	}

	/**
	 * Query error revise loading layout and scroll bar
	 */
	@Override
	protected void onQueryError(String apiName) {
		if ("getpushmessagelist".equals(apiName)) {
			reloadButton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);
			progressBar.stop();
		}
	}

	/** The messages, new ones marked. */
	private static class MessageAdapter extends BaseAdapter {
		private final Context context;
		private List<PushMessage> items = new java.util.ArrayList<PushMessage>();

		MessageAdapter(Context context) {
			this.context = context;
		}

		void setItems(List<PushMessage> items) {
			// The list is stored as given, so the tap handler can change a message's unread flag
			// and redraw without a new query.
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public PushMessage getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only if it is a TextView; padding is set on every call so
			// reused rows match new ones.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			int pad = AppUtils.dp2px(context, 12);
			row.setPadding(pad, pad, pad, pad);
			PushMessage m = items.get(position);
			// An unread message titled "Delay" shows "[新] Delay", two spaces and its date, then
			// its description on the next line; a read one drops the "[新] " prefix.
			row.setText((m.unread ? "[新] " : "") + m.title + "  " + m.date + "\n" + m.description);
			return row;
		}
	}

	/** A message is read: marked so, then its page opens, or its text shows. */
	private static class MessageItemListener implements AdapterView.OnItemClickListener {
		private final MessageCenterActivity activity;

		MessageItemListener(MessageCenterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The object comes from the adapter's list, so clearing its flag below changes the row
			// drawn at this position.
			PushMessage message = activity.adapter.getItem(position);
			MessageDatabase db = MessageDatabase.getInstance(activity);
			db.open();
			// The id is stored before leaving the screen, so the next query of the list counts
			// this message as read.
			db.addReadedMessageId(message.messageId);
			db.close();
			message.unread = false;
			activity.adapter.notifyDataSetChanged();
			// An empty url falls through to a dialog with the title, the description and one
			// button that only closes it.
			if (!AppUtils.isEmpty(message.url)) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("title", message.title);
				intent.putExtra("load_url", message.url);
				activity.startNextActivity(intent);
			} else {
				new AlertDialog.Builder(activity).setTitle(message.title).setMessage(message.description)
						.setPositiveButton("确定", null).show();
			}
		}
	}

	/** A picture of a message arrived: the list is drawn again. */
	private static class MessageReceiver extends BroadcastReceiver {
		private final MessageCenterActivity activity;

		MessageReceiver(MessageCenterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both image actions only redraw the current rows; the list is not queried again.
			activity.adapter.notifyDataSetChanged();
		}
	}

	private static class ReloadListener implements View.OnClickListener {
		private final MessageCenterActivity activity;

		ReloadListener(MessageCenterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Reload runs the same query as onCreate, including the loading views shown in
			// onQueryStart.
			activity.queryMessageList();
		}
	}

	private static class MessageBackListener implements View.OnClickListener {
		private final MessageCenterActivity activity;

		MessageBackListener(MessageCenterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
