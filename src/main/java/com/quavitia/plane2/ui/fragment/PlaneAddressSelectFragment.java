/*
 * Screen that lists saved delivery addresses and returns the one the user taps. The list comes
 * from a sticky GetContactsListEvent and is turned into one row per address of each contact. The
 * entry equal to the passed-in receiver is shown as checked. Addresses added or edited on other
 * screens come back through onActivityResult and are merged into the list through appendData.
 */
package com.quavitia.plane2.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.ListViewUtils;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequest;
import com.quavitia.plane2.bean.PlaneContact2;
import com.quavitia.plane2.eventbus.GetContactsListEvent;
import com.quavitia.plane2.ui.activity.holder.PlaneAddressSelectAddLaberHolder;
import com.quavitia.plane2.ui.activity.holder.PlaneAddressSelectItemLaberHolder;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 获得通讯录列表
 * @see PlaneAddressSelectFragment.MyBaseAdapter
 */
public class PlaneAddressSelectFragment extends BaseFragment {
	/**
	 * Created once, either from the first non-empty contacts event or by ensureAdapter.
	 */
	private MyBaseAdapter adapter;
	/**
	 * The receiver that was current on entry; any list entry equal to it by equals is shown as
	 * checked.
	 */
	private Plane2stCheckPriceRequest.Plane2stReceiver initSelected;

	@InjectView(id = R.id.mTitleLabel)
	private TextView mTitleLabel;
	
	@InjectView(id = R.id.mBackBtn)
	private Button mBacKBtn;
	
	@InjectView(id = R.id.mListView)
	private ListView mListView;

	@InjectView(id = R.id.mTitleView)
	private LinearLayout mTitleView;
	
	@InjectView(id = R.id.mSubmitBtn)
	private Button mSubmitBtn;
	
	@InjectView(id = R.id.mFooterRoot)
	private RelativeLayout mFooterRoot;
	
	private PlaneAddressSelectAddLaberHolder planeAddressSelectAddLaberHolder;
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};
	private String pagetype = "m.jipiao.orderitinerary";

	@Override
	public void initContent(Bundle savedInstanceState) {
		setLayoutResId(R.layout.fragment_plane_select_address);

	}
	
	
	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if(bundle != null){
			initSelected = (Plane2stCheckPriceRequest.Plane2stReceiver)bundle.getSerializable("data");
		}
		planeAddressSelectAddLaberHolder = new PlaneAddressSelectAddLaberHolder();
		// Header row above the list for adding a new address.
		mTitleView.addView(planeAddressSelectAddLaberHolder.getView());
		// 获取联系人列表
		EventBus.getDefault().registerSticky(this);
		mTitleLabel.setText("选择行程单");
		mBacKBtn.setOnClickListener(backClickListener);
		
		ListViewUtils.setListViewHeightBasedOnChildren(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PlaneAddressSelectItemLaberHolder holder = (PlaneAddressSelectItemLaberHolder) view.getTag();
				View.OnClickListener onClickListener = holder.getOnClickListener();
				if (onClickListener != null) {
					onClickListener.onClick(view);
				}
				
				// Any row tap ends the screen and returns that row's receiver under "data".
				Intent i = new Intent();
				i.putExtra("data", (Plane2stCheckPriceRequest.Plane2stReceiver) adapter
						.getItem(position));
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			}
		});
	}
	
	public void onEventMainThread(GetContactsListEvent event) {
		// Removing the sticky event and unregistering means the list is handled once, and a stale
		// result is not replayed to a later instance.
		EventBus.getDefault().removeStickyEvent(event);
		EventBus.getDefault().unregister(this);
		// A failed or empty result leaves the list without an adapter until ensureAdapter creates
		// one.
		if (event.getApiCode() == 10000 && event.getData() != null && event.getData().size() > 0) {
			if(adapter == null){
				List<Plane2stCheckPriceRequest.Plane2stReceiver> list = new ArrayList<>();
				// Flattens contacts into one row per address, skipping contacts that have none.
				// Contacts with 2 and 0 addresses give 2 rows.
				for (int i=0; i<event.getData().size(); i++){
					PlaneContact2 planeContact2 = event.getData().get(i);
					if(planeContact2.getAddress()==null || planeContact2.getAddress().size() < 1){
						continue;
					}
					for(int j=0; j<planeContact2.getAddress().size(); j++)
						list.add(new Plane2stCheckPriceRequest.Plane2stReceiver(planeContact2, planeContact2.getAddress().get(j)));
				}
				adapter = new MyBaseAdapter(list);
			}
			mListView.setAdapter(adapter);
		}
	}

	/**
	 * Adapter over the flattened receivers. It keeps the caller's list itself rather than a copy,
	 * so appendData changes that same list.
	 */
	class MyBaseAdapter extends BaseAdapter {
		List<Plane2stCheckPriceRequest.Plane2stReceiver> receivers = new ArrayList<>();
		public MyBaseAdapter(List<Plane2stCheckPriceRequest.Plane2stReceiver> datas) {
			receivers = datas;
			for(Plane2stCheckPriceRequest.Plane2stReceiver tmpAdd : datas){
				if(tmpAdd.equals(initSelected)){
					tmpAdd.setChecked(true);
				}
			}
		}

		@Override
		public int getCount() {
			return receivers.size();
		}

		@Override
		public Object getItem(int position) {
			return receivers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PlaneAddressSelectItemLaberHolder holder;
			// Reuses the holder kept in the recycled row's tag, so rows are only created while the
			// list fills the screen.
			if(convertView == null){
				holder = new PlaneAddressSelectItemLaberHolder();
				convertView = holder.getView();
			}else{
				holder = (PlaneAddressSelectItemLaberHolder) convertView.getTag();
			}
			Plane2stCheckPriceRequest.Plane2stReceiver planePassenger = receivers.get(position);
			holder.setData(planePassenger);
			return convertView;
		}
		/**
		 * An entry equal to data is replaced at the same position; a new entry goes to the top.
		 * With [A,B,C], an edited B stays at index 1, while a new D gives [D,A,B,C]. The height is
		 * then recalculated to fit the new row count.
		 */
		public void appendData(Plane2stCheckPriceRequest.Plane2stReceiver data) {
			int index = receivers.indexOf(data);
			if (index == -1) {
				index = 0;
			} else {
				receivers.remove(index);
			}
			receivers.add(index, data);
			notifyDataSetChanged();
			ListViewUtils.setListViewHeightBasedOnChildren(mListView);
		}

	}

	// 没有已存地址时列表还没有adapter
	private void ensureAdapter() {
		if (adapter == null) {
			adapter = new MyBaseAdapter(new ArrayList<Plane2stCheckPriceRequest.Plane2stReceiver>());
			mListView.setAdapter(adapter);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			// Request codes 7 and 6 are handled the same way: the returned receiver is marked
			// checked and merged into the list.
			if (requestCode == 7) {
				Plane2stCheckPriceRequest.Plane2stReceiver tmp = (Plane2stCheckPriceRequest.Plane2stReceiver) data
						.getSerializableExtra("data");
				if (tmp != null) {
					tmp.setChecked(true);
					ensureAdapter();
					adapter.appendData(tmp);
				}
			} else if (requestCode == 6) {
				Plane2stCheckPriceRequest.Plane2stReceiver tmp = (Plane2stCheckPriceRequest.Plane2stReceiver) data
						.getSerializableExtra("data");
				if (tmp != null) {
					tmp.setChecked(true);
					ensureAdapter();
					adapter.appendData(tmp);
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Sends analytics events when the page is entered and when it is left.
		KxMobclickAgent.onEvent(pagetype,"choose_adress_in");
		super.onResume();
	}

	@Override
	public void onPause() {
		KxMobclickAgent.onEvent(pagetype,"choose_adress_exit");
		super.onPause();
	}

}
