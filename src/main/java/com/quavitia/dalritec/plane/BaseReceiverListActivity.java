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

import unnamed.AddReceiverClickListener;
import unnamed.BackClickListener;
import unnamed.ReceiverAdapter;
import unnamed.ReceiverItemClickListener;
import unnamed.ReceiverItemLongClickListener;
import unnamed.SubmitSelectionListener;

public abstract class BaseReceiverListActivity extends RootActivity {
	private Button addButton;
	private View headerView;
	private ListView listView;

	private boolean selectMode;
	private ReceiverAdapter receiverAdapter;

	// parcelable,根据父界面传过来的地址id列表勾选
	private ArrayList<Receiver> receivers;

	private View.OnClickListener addClickListener = new AddReceiverClickListener(
			this);
	private View.OnClickListener headerClickListener = new SubmitSelectionListener(
			this);
	private AdapterView.OnItemClickListener itemClickListener = new ReceiverItemClickListener(
			this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ReceiverItemLongClickListener(
			this);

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
		for (int i = 0; i < receivers.size(); i++) {
			Receiver receiver = receivers.get(i);
			receiverAdapter.checkReceiver(receiver);
		}
	}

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

	protected abstract boolean unbindQueryService();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 60869
				&& resultCode == RESULT_OK) {
			if (data != null) {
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

		selectMode = unbindQueryService();
		setContentView(R.layout.user_center_receiver);

		receivers = getIntent().getParcelableArrayListExtra(
				"receiver_params");
		if (receivers == null) {
			receivers = new ArrayList<Receiver>();
		}

		((TextView) findViewById(R.id.global_header_text)).setText(selectMode ? "选择邮寄地址"
				: "邮寄地址列表");
		((Button) findViewById(R.id.global_header_back))
				.setOnClickListener(new BackClickListener(this));

		listView = (ListView) findViewById(R.id.user_receiver_list);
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

		checkReceivers();
	}

}
