/*
 * Shows the saved mailing addresses from ReceiverStore in a list, in one of two modes chosen by
 * the subclass's isForOrder. In select mode a header row is added, the addresses passed in under
 * "receiver_params" are pre-checked, and tapping a row sends that one address back to the caller.
 * In manage mode tapping a row opens it in UserCenterEditReceiverActivity. Adding and editing
 * share one request code, so onActivityResult reloads the list and re-applies the incoming
 * selection after either. A long press deletes an address after a confirm dialog. Selection is
 * kept as a flag on the adapter's Receiver objects, not in the activity.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Receiver;

import java.util.ArrayList;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import unnamed.AppUtils;
import unnamed.ReceiverStore;


public abstract class BaseReceiverListActivity extends RootActivity {
	private Button addButton;
	private View headerView;
	private ListView listView;

	private boolean selectMode;
	private ReceiverAdapter receiverAdapter;

	// parcelable,根据父界面传过来的地址id列表勾选
	private ArrayList<Receiver> receivers;

	/**
	 * The listeners are built with the instance and, being nested, call its private methods and
	 * fields directly.
	 */
	private View.OnClickListener addClickListener = new AddReceiverClickListener(
			this);
	private View.OnClickListener headerClickListener = new SubmitSelectionListener(
			this);
	private AdapterView.OnItemClickListener itemClickListener = new ReceiverItemClickListener(
			this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ReceiverItemLongClickListener(
			this);

	/**
	 * These static helpers let code outside the class reach private members when it holds an
	 * instance.
	 */
	public static void launchAdd(BaseReceiverListActivity activity) {
		activity.startAddReceiver();
	}

	public static void launchEdit(BaseReceiverListActivity activity,
			Receiver receiver) {
		activity.startEditReceiver(receiver);
	}

	public static boolean isSelectMode(BaseReceiverListActivity activity) {
		return activity.selectMode;
	}

	public static ReceiverAdapter getReceiverAdapter(BaseReceiverListActivity activity) {
		return activity.receiverAdapter;
	}

	/** 勾选从外界传入的选中地址 */
	private void checkReceivers() {
		// Matching uses Receiver.equals against the adapter's freshly loaded objects, so an
		// incoming receiver that equals no stored one checks nothing.
		for (int i = 0; i < receivers.size(); i++) {
			Receiver receiver = receivers.get(i);
			receiverAdapter.checkReceiver(receiver);
		}
	}

	/**
	 * The receiver travels under "receiver_params", and the request code is the same as in
	 * startAddReceiver, so onActivityResult treats adding and editing alike.
	 */
	private void startEditReceiver(Receiver receiver) {
		Intent intent = new Intent(this, UserCenterEditReceiverActivity.class);
		intent.putExtra("receiver_params", receiver);
		startActivityForResult(intent,
				60869);
	}

	private void startAddReceiver() {
		startActivityForResult(new Intent(this, UserCenterEditReceiverActivity.class),
				60869);
	}

	public static void submitSelection(BaseReceiverListActivity activity) {
		activity.returnSelectedReceivers();
	}

	public static ListView getListView(BaseReceiverListActivity activity) {
		return activity.listView;
	}

	/**
	 * The result uses the same "receiver_params" key the caller sent. With nothing checked it is
	 * an empty list, still with RESULT_OK.
	 */
	private void returnSelectedReceivers() {
		Intent data = new Intent();
		data.putExtra("receiver_params",
				receiverAdapter.getSelectedReceivers());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected String getPageName() {
		return "F";
	}

	@Override
	protected void onQueryStart(String queryName) {
	}

	@Override
	protected void onQueryEnd(String queryName, String results) {
	}

	@Override
	protected void onQueryError(String queryName) {
	}

	protected abstract boolean isForOrder();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 60869
				&& resultCode == RESULT_OK) {
			if (data != null) {
				// A reload replaces every item with a new object and so drops the select flags;
				// that is why checkReceivers runs again afterwards.
				receiverAdapter.updateItems();
				listView.setVisibility(receiverAdapter.getCount() > 0 ? View.VISIBLE
						: View.INVISIBLE);
				findViewById(R.id.user_receiver_empty).setVisibility(selectMode
						|| receiverAdapter.getCount() <= 0 ? View.GONE
						: View.VISIBLE);
				checkReceivers();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must be set before the adapter is built, because the adapter copies the mode in its
		// constructor.
		selectMode = isForOrder();
		setContentView(R.layout.user_center_receiver);

		receivers = getIntent().getParcelableArrayListExtra(
				"receiver_params");
		// If the extra is missing, an empty list makes checkReceivers loop zero times instead of
		// failing on null.
		if (receivers == null) {
			receivers = new ArrayList<Receiver>();
		}

		((TextView) findViewById(R.id.global_header_text)).setText(selectMode ? "选择邮寄地址"
				: "邮寄地址列表");
		((Button) findViewById(R.id.global_header_back))
				.setOnClickListener(new BackClickListener(this));

		listView = (ListView) findViewById(R.id.user_receiver_list);
		// The header is added before setAdapter below, which older ListView versions require for
		// header views.
		if (selectMode) {
			headerView = LayoutInflater.from(this).inflate(
					R.layout.user_receiver_header, null);
			((Button) headerView.findViewById(R.id.receiver_center_edit))
					.setOnClickListener(headerClickListener);
			listView.addHeaderView(headerView);
			((Button) headerView.findViewById(R.id.receiver_center_edit)).setVisibility(View.GONE);
		}
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		// The adapter loads the stored receivers in its constructor, so getCount is already valid
		// on the next line.
		receiverAdapter = new ReceiverAdapter(this, selectMode);
		listView.setAdapter(receiverAdapter);
		listView.setVisibility(receiverAdapter.getCount() > 0 ? View.VISIBLE
				: View.INVISIBLE);
		findViewById(R.id.user_receiver_empty).setVisibility(
				selectMode || receiverAdapter.getCount() <= 0 ? View.GONE
						: View.VISIBLE);

		addButton = (Button) findViewById(R.id.receiver_center_edit);
		addButton.setOnClickListener(addClickListener);
		addButton.setText(selectMode ? "新增" : "新增");

		// This runs last, after the adapter holds the items the flags are set on.
		checkReceivers();
	}

	/** The receivers; in select mode the checked ones are marked. */
	private static class ReceiverAdapter extends BaseAdapter {
		private final Context context;
		private final boolean selectMode;
		/**
		 * Replaced as a whole by updateItems; the checked state lives only in the isSelect flag of
		 * these objects.
		 */
		private ArrayList<Receiver> items = new ArrayList<Receiver>();

		ReceiverAdapter(Context context, boolean selectMode) {
			this.context = context;
			this.selectMode = selectMode;
			updateItems();
		}

		void updateItems() {
			items = ReceiverStore.getReceivers(context);
			notifyDataSetChanged();
		}

		/**
		 * Every stored item equal to the argument is checked, so duplicates are all marked; the
		 * redraw shows the new marks.
		 */
		void checkReceiver(Receiver receiver) {
			for (Receiver r : items) {
				if (r.equals(receiver)) {
					r.setSelect(true);
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * This matches by identity: only the exact tapped object stays selected, even if another
		 * item is equal to it. No redraw is asked for, because the click handler returns the
		 * result and finishes right after.
		 */
		void checkOnly(Receiver receiver) {
			for (Receiver r : items) {
				r.setSelect(r == receiver);
			}
		}

		/**
		 * The result keeps the list order; for example, rows 0 and 2 checked give a two-element
		 * list in that order.
		 */
		ArrayList<Receiver> getSelectedReceivers() {
			ArrayList<Receiver> selected = new ArrayList<Receiver>();
			for (Receiver r : items) {
				if (r.isSelect()) {
					selected.add(r);
				}
			}
			return selected;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Receiver getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only when it is a TextView; otherwise a new one is made.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			int pad = AppUtils.dp2px(context, 14);
			row.setPadding(pad, pad, pad, pad);
			Receiver r = items.get(position);
			// For example, a checked row in select mode reads "☑ " + name + two spaces + phone,
			// then the address on a second line; manage mode drops the box.
			row.setText((selectMode ? (r.isSelect() ? "☑ " : "☐ ") : "") + r.getName() + "  " + r.getPhonenum()
					+ "\n" + r.getAddress());
			return row;
		}
	}

	private static class AddReceiverClickListener implements View.OnClickListener {
		private final BaseReceiverListActivity activity;

		AddReceiverClickListener(BaseReceiverListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startAddReceiver();
		}
	}

	private static class BackClickListener implements View.OnClickListener {
		private final BaseReceiverListActivity activity;

		BackClickListener(BaseReceiverListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	private static class SubmitSelectionListener implements View.OnClickListener {
		private final BaseReceiverListActivity activity;

		SubmitSelectionListener(BaseReceiverListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.returnSelectedReceivers();
		}
	}

	/** Choosing: the receiver tapped goes back; managing: it opens for editing. */
	private static class ReceiverItemClickListener implements AdapterView.OnItemClickListener {
		private final BaseReceiverListActivity activity;

		ReceiverItemClickListener(BaseReceiverListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With the select-mode header, position 0 is the header, whose item is not a Receiver,
			// so this check ignores taps on it.
			Object item = parent.getItemAtPosition(position);
			if (!(item instanceof Receiver)) {
				return;
			}
			if (activity.selectMode) {
				activity.receiverAdapter.checkOnly((Receiver) item);
				activity.returnSelectedReceivers();
			} else {
				activity.startEditReceiver((Receiver) item);
			}
		}
	}

	/** A long press offers to delete the receiver. */
	private static class ReceiverItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final BaseReceiverListActivity activity;

		ReceiverItemLongClickListener(BaseReceiverListActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final Object item = parent.getItemAtPosition(position);
			if (!(item instanceof Receiver)) {
				return false;
			}
			// Deletion happens only on the positive button, then the list is reloaded from the
			// store.
			new AlertDialog.Builder(activity).setMessage("删除这个邮寄地址？")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ReceiverStore.delete(activity, (Receiver) item);
							activity.receiverAdapter.updateItems();
						}
					})
					.setNegativeButton("取消", null).show();
			// Returning true consumes the long press, so the normal item click does not also fire.
			return true;
		}
	}
}
