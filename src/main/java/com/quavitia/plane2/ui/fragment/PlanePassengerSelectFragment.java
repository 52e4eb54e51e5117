/*
 * Lets the user tick passengers from a list for a flight order and returns the ticked ones to the
 * calling activity. Passengers chosen earlier come in as fragment arguments, while the list itself
 * arrives later through a sticky EventBus event, so the adapter is only built once that event
 * lands. Each row click re-checks the whole ticked set against the seat count, the fare rule and a
 * nine-person cap, all read from PlaneCommitOrderActivity's static otaBean. Passengers added or
 * edited elsewhere come back through onActivityResult, are merged into the adapter, and stay
 * ticked only if VerifyPassengers accepts the full set.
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
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.eventbus.GetPassengerListEvent;
import com.quavitia.plane2.module.verify.VerifyPassengers;
import com.quavitia.plane2.ui.activity.PlaneCommitOrderActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerSelectAddLaberHolder;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerSelectItemLaberHolder;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 乘机人选择
 */
public class PlanePassengerSelectFragment extends BaseFragment {

	@InjectView(id = R.id.mTitleView)
	private LinearLayout mTitleView;
	@InjectView(id = R.id.mTitleLabel)
	private TextView mTitleLabel;

	@InjectView(id = R.id.mListView)
	private ListView mListView;
	@InjectView(id = R.id.mFooterRoot)
	private RelativeLayout mFooterRoot;
	@InjectView(id = R.id.mSubmitBtn)
	private Button mSubmitBtn;
	
	@InjectView(id = R.id.mBackBtn)
	private Button mBacKBtn;	

	/**
	 * Null until the passenger-list event arrives with code 10000 and at least one entry; the
	 * click, submit and result handlers all read it.
	 */
	private MyBaseAdapter adapter;
	private PlanePassengerSelectAddLaberHolder planePassengerSelectAddLaberHolder;

	@Override
	public void initContent(Bundle bundle) {
		setLayoutResId(R.layout.fragment_passenger_select);
	}
	
	/**
	 * Passengers that start ticked. The loaded list is matched against them with contains, so the
	 * match depends on PlanePassenger2 equality rather than identity.
	 */
	private ArrayList<PlanePassenger2> initSelecteds;

	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle bundle=getArguments();
		initSelecteds=new ArrayList<>();
		if (bundle!=null) {
			// Every argument key is read as one passenger, matching the index-keyed bundle the
			// submit listener builds; any other value type in the arguments would fail the cast.
			Set<String> keySet=bundle.keySet();
			Iterator<String> iterator=keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				initSelecteds.add((PlanePassenger2) bundle.getSerializable(key));
			}
		}
		planePassengerSelectAddLaberHolder = new PlanePassengerSelectAddLaberHolder();
		mTitleView.addView(planePassengerSelectAddLaberHolder.getView());
		// Sticky registration also delivers a GetPassengerListEvent posted before this fragment
		// existed; the handler below unregisters after the first one.
		EventBus.getDefault().registerSticky(this);
		mSubmitBtn.setOnClickListener(submitListener);
		mBacKBtn.setOnClickListener(backClickListener);
		ListViewUtils.setListViewHeightBasedOnChildren(mListView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row view's tag must be its PlanePassengerSelectItemLaberHolder, as getView
				// also relies on; its listener runs before the ticked passengers are counted.
				View.OnClickListener onClickListener=((PlanePassengerSelectItemLaberHolder)view.getTag()).getOnClickListener();
				if (onClickListener!=null) {
					onClickListener.onClick(view);
				}
				
			    // Counts every ticked passenger, not just this row, so each check below applies to
			    // the whole selection.
			    ArrayList<PlanePassenger2> list=new ArrayList<>();
				for (int i = 0; i < adapter.getCount(); i++) {
					PlanePassenger2 tmp=(PlanePassenger2) adapter.getItem(i);
					if(tmp.isChecked()){
						list.add(tmp);
					}
				}
				if (PlaneCommitOrderActivity.otaBean!=null&&PlaneCommitOrderActivity.otaBean.getOtaDetail()!=null) {
					// ticket stays 0 when the seat count is missing or not a number, and 0 turns
					// the seat check off; with "3" and four ticked passengers the toast shows and
					// the row listener runs a second time.
					int ticket = 0;
					try {
						ticket=Integer.parseInt(PlaneCommitOrderActivity.otaBean.getOtaDetail().getTicket());
					} catch (Exception e) {}
					// Returns here, so the rule and nine-passenger checks do not run after this
					// dialog.
					if (ticket>0&&list.size()>ticket) {
						ToastUtils.makeToast("抱歉，剩余座位数不足，您无法添加更多乘机人").show();
						if (onClickListener!=null) {
							onClickListener.onClick(view);
						}
						return;
					}
					
					if (PlaneCommitOrderActivity.otaBean.getOtaDetail().getRule()!=null) {
						// The rule checks look only at the clicked row, and only when it ended up
						// ticked: buyLimit 1 rejects any card type other than 0, and a minimum age
						// of 12 or more rejects any passenger type other than 0.
						PlanePassenger2 tmp=(PlanePassenger2) adapter.getItem(position);
						if (PlaneCommitOrderActivity.otaBean.getOtaDetail().getRule().getBuyLimit() == 1 && tmp.getCardtype()!=0 && tmp.isChecked()) {
							ToastUtils.makeToast("非常抱歉，此航班舱位只出售给大陆人士，如果您是内宾，请使用身份证购票。").show();
							if (onClickListener!=null) {
								onClickListener.onClick(view);
							}
							return;
						}else if (PlaneCommitOrderActivity.otaBean.getOtaDetail().getRule().hasAgeLimit() && PlaneCommitOrderActivity.otaBean.getOtaDetail().getRule().getMinAge()>=12 && tmp.getType()!=0 && tmp.isChecked()
								) {
							ToastUtils.makeToast("暂不支持儿童票").show();
							if (onClickListener!=null) {
								onClickListener.onClick(view);
							}
							return;
						}
					}
				}
			    
			    // Ten or more ticked passengers trigger the toast and a second listener call, but
			    // unlike the checks above there is no return, so execution continues to the button
			    // update.
			    if (list.size()>9) {
					ToastUtils.makeToast("同一订单仅支持9位乘客").show();
					if (onClickListener!=null) {
						onClickListener.onClick(view);
					}
			    }
			    // Submit is enabled only while at least one passenger is ticked.
			    mSubmitBtn.setEnabled(list.size()>0);
			}
		});
	}

	View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			ArrayList<PlanePassenger2> list = new ArrayList<>();
			for (int i = 0; i < adapter.getCount(); i++) {
				PlanePassenger2 tmp = (PlanePassenger2) adapter.getItem(i);
				if (tmp.isChecked()) {
					// The key is the row index as text, used only to keep entries distinct;
					// initData reads every key back.
					bundle.putSerializable(i + "", tmp);
					list.add(tmp);
				}
			}
			VerifyPassengers verifyPassengers = new VerifyPassengers();
			// On failure the result message is shown and the activity stays open with nothing
			// returned.
			if (!verifyPassengers.verify(list)) {
				ToastUtils.makeToast(verifyPassengers.getResultMsg())
						.show();
				return;
			}
			 // The caller receives the index-keyed bundle under "data", which has the same shape
			 // that initData reads from its arguments.
			 intent.putExtra("data", bundle);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};

	// 事件处理
	public void onEventMainThread(GetPassengerListEvent event) {
		// Removing the sticky event and unregistering means this fragment handles only the first
		// list it receives.
		EventBus.getDefault().removeStickyEvent(event);
		EventBus.getDefault().unregister(this);

		if (event.getApiCode() == 10000
				&& event.getData() != null && event.getData().size() > 0) {
			// Any other code, a null list or an empty list leaves the adapter null and the list
			// view without an adapter.
			if (adapter == null) {
				adapter = new MyBaseAdapter(event.getData());
			}
			mListView.setAdapter(adapter);
		}
	}

	class MyBaseAdapter extends BaseAdapter {
		List<PlanePassenger2> datas = new ArrayList<>();

		public MyBaseAdapter(List<PlanePassenger2> datas) {
			super();
			this.datas = datas;
			for (PlanePassenger2 tmp : datas) {
				if (initSelecteds.contains(tmp)) {
					tmp.setChecked(true);
				}
			}
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlanePassengerSelectItemLaberHolder holder = null;
			if (convertView == null) {
				holder = new PlanePassengerSelectItemLaberHolder();
				convertView = holder.getView();
			} else {
				// Reused rows keep their holder in the view tag, so the view a holder returns must
				// carry that holder as its tag.
				holder = (PlanePassengerSelectItemLaberHolder) convertView.getTag();
			}
			PlanePassenger2 planePassenger = datas.get(position);
			holder.setData(planePassenger);
			return convertView;
		}

		public void appendData(PlanePassenger2 data) {
			// indexOf uses equals, so an edited passenger replaces its old row in place while an
			// unknown one goes to the top; with rows A, B, C, appending a copy equal to B gives A,
			// B', C, and appending D gives D, A, B, C.
			int index = datas.indexOf(data);
			if (index == -1) {
				index = 0;
			} else {
				datas.remove(index);
			}
			datas.add(index, data);
			notifyDataSetChanged();
			// Recomputes the list's height after the row count or contents change.
			ListViewUtils.setListViewHeightBasedOnChildren(mListView);
		}
	}

	/**
	 * 添加乘机人后返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && data != null) {

			// Request codes 3 and 1 are handled the same way: the returned passenger is ticked and
			// merged, then the whole ticked set is verified.
			if (requestCode == 3) {
				PlanePassenger2 tmp = (PlanePassenger2) data
						.getSerializableExtra("data");
				if (tmp != null) {
					tmp.setChecked(true);
					adapter.appendData(tmp);
					
				    ArrayList<PlanePassenger2> list=new ArrayList<>();
					for (int i = 0; i < adapter.getCount(); i++) {
						PlanePassenger2 tmp2=(PlanePassenger2) adapter.getItem(i);
						if(tmp2.isChecked()){
							list.add(tmp2);
						}
					}
					VerifyPassengers verifyPassengers=new VerifyPassengers();
					if (!verifyPassengers.verify(list)) {
						// If the set fails, the same object is unticked and merged again into its
						// slot, so it stays in the list but unselected.
						tmp.setChecked(false);
						adapter.appendData(tmp);
					}
				}

			} else if (requestCode == 1) {
				PlanePassenger2 tmp = (PlanePassenger2) data
						.getSerializableExtra("data");
				
				if (tmp != null) {					
					tmp.setChecked(true);
					adapter.appendData(tmp);
					
					ListViewUtils.setListViewHeightBasedOnChildren(mListView);
				    ArrayList<PlanePassenger2> list=new ArrayList<>();

					for (int i = 0; i < adapter.getCount(); i++) {
						PlanePassenger2 tmp2=(PlanePassenger2) adapter.getItem(i);
						if(tmp2.isChecked()){
							list.add(tmp2);
						}
					}
					VerifyPassengers verifyPassengers=new VerifyPassengers();
					if (!verifyPassengers.verify(list)) {
						tmp.setChecked(false);
						adapter.appendData(tmp);
					}
					
				}
			}
		}
	}

	/**
	 * Category string sent with both analytics events below.
	 */
	private String  pagetype = "m.jipiao.passenger";

	/*
	 * 进入
	 */
	@Override
	public void onResume() {
		// Logs entering the screen before the superclass resume runs.
		KxMobclickAgent.onEvent(pagetype, "choose_person_in");
		super.onResume();
	}

	@Override
	public void onPause() {
		// Logs leaving the screen before the superclass pause runs.
		KxMobclickAgent.onEvent(pagetype, "choose_person_exit");
		super.onPause();
	}
}
