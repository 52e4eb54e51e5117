/*
 * Lists the saved contacts for the order page and hands the tapped one back to the calling
 * activity. initData reads the preselected contact from the "data" argument and registers for
 * sticky events. onEventMainThread takes the contact list, unregisters, and installs the adapter,
 * which marks the contact equal to the preselection as checked. Tapping a row runs that holder's
 * listener, calls the previous selection's listener, and finishes the activity with RESULT_OK and
 * the contact under "data".
 */
package com.quavitia.plane2.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.framework.utils.ListViewUtils;
import com.quavitia.plane2.bean.PlaneContact2;
import com.quavitia.plane2.eventbus.GetContactsListEvent;
import com.quavitia.plane2.ui.activity.holder.AbsHolder;
import com.quavitia.plane2.ui.activity.holder.PlaneContactSelectAddLaberHolder;
import com.quavitia.plane2.ui.activity.holder.PlaneContactSelectItemLaberHolder;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 订单填写页面联系人选择
 * @ClassName: PlaneContactSelectFragment 
 */
public class PlaneContactSelectFragment extends BaseFragment {

	
	@InjectView(id = R.id.mTitleLabel)
	private TextView mTitleLabel; 
	@InjectView(id = R.id.mBackBtn)
	private Button mBacKBtn;
	
	@InjectView(id = R.id.mListView)
	private ListView mListView;
	
	private PlaneContact2 initSelected; // 初始化选择的联系人
	private MyBaseAdapter adapter;
	private AbsHolder selectedHolder;
	private PlaneContactSelectAddLaberHolder planeContactSelectAddLaberHolder;
	
	@InjectView(id = R.id.mTitleView)
	private LinearLayout mTitleView;
	@Override
	public void initContent(Bundle savedInstanceState) {
		setLayoutResId(R.layout.fragment_plane_select_contact);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		
		mTitleLabel.setText("选择联系人");
		// 判断是否含有参数
		Bundle bundle = getArguments();
		// An empty contact is the default. When arguments exist, the value under "data" replaces
		// it, and that value is null if the key is absent.
		initSelected = new PlaneContact2();
		if (bundle != null) {
			initSelected = (PlaneContact2) bundle.getSerializable("data");
		} 
		planeContactSelectAddLaberHolder = new PlaneContactSelectAddLaberHolder();
		mTitleView.addView(planeContactSelectAddLaberHolder.getView());
		
		InjectUtil.inject(this);
		// Sticky registration lets a contact list posted before this fragment started still
		// arrive.
		EventBus.getDefault().registerSticky(this);
		mBacKBtn.setOnClickListener(backClickListener);
		// 设置高度
		mBacKBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so the list height is fitted only once, after
				// the first layout.
				mBacKBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ListViewUtils.setListViewHeightBasedOnChildren(mListView);
			}
		});
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PlaneContactSelectItemLaberHolder holder = (PlaneContactSelectItemLaberHolder) view.getTag();
				View.OnClickListener onClickListener = holder.getOnClickListener();
				// Only rows whose holder has a listener react to a tap.
				if (onClickListener != null) {
					onClickListener.onClick(view);
					// 取消原来被选中的
					if (selectedHolder != null) {
						View.OnClickListener oncancel = selectedHolder.getOnClickListener();
						// selectedHolder was set either by getView while drawing or by an earlier
						// tap; its listener is called with a null view.
						oncancel.onClick(null);
					}
					if (holder.getData().isChecked()) {
						selectedHolder = holder;	
					} 
					// The returned contact is taken from the adapter at the tapped position, not
					// from the holder.
					Intent intent = new Intent();
					PlaneContact2 tmp = (PlaneContact2) adapter
							.getItem(position);
					intent.putExtra("data", tmp);
					getActivity().setResult(Activity.RESULT_OK, intent);
					
					getActivity().finish();
				}
			}
			
		});
	}

	
	/**
	 * 接收联系人列表数据 设置联系人列表
	 * @param event
	 */
	public void onEventMainThread(GetContactsListEvent event) {
		// One-shot delivery: the sticky event is removed and this fragment unregisters, so any
		// later list event is ignored.
		EventBus.getDefault().removeStickyEvent(event);
		EventBus.getDefault().unregister(this);
		// The adapter is installed only for code 10000 with a non-empty list; otherwise the list
		// stays blank.
		if (event.getApiCode() == 10000) {
			if (event.getData() != null && event.getData().size()>0) {
				
				if (adapter == null) {
					adapter = new MyBaseAdapter(event.getData());
				} 
				mListView.setAdapter(adapter);
			}
		}
	}
	
	
	
	
	
	
	/**
	 * Wraps the received list. Drawing a row also records which holder is showing the checked
	 * contact.
	 */
	class MyBaseAdapter extends BaseAdapter {
		
		List<PlaneContact2> datas = new ArrayList<PlaneContact2>();
		public MyBaseAdapter(List<PlaneContact2> datas) {
			
			this.datas = datas;
			for(PlaneContact2 tmp:datas) {
				// Matching uses PlaneContact2.equals, and the checked flag is set on the contact
				// objects of the received list.
				if (tmp.equals(initSelected)) {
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
			PlaneContactSelectItemLaberHolder holder ;
			if (convertView == null) {
				holder = new PlaneContactSelectItemLaberHolder();
				convertView = holder.getView();
			} else {
				// A recycled row brings back its holder through the view tag.
				holder = (PlaneContactSelectItemLaberHolder) convertView.getTag();
			}
			PlaneContact2 planePassenger = datas.get(position);
			
			// The last checked row drawn becomes selectedHolder, so scrolling can reassign it.
			if (planePassenger.isChecked()) {
				selectedHolder = holder; 
			}
			holder.setData(planePassenger);
			return convertView;
		}
		
		/**
		 * 添加数据
		 * 
		 * @param data
		 */
		public void appendData(PlaneContact2 data) {
			// A contact already in the list is replaced at its old position. A new contact goes to
			// the top. Example: adding a contact equal to the one at index 3 puts the new object
			// at index 3.
			int index = datas.indexOf(data);
			if (index == -1) {
				index=0;
			} else {
				datas.remove(index);
			}
			datas.add(index, data);
			notifyDataSetChanged();
			// The ListView height is fitted again because the row count may have changed.
			ListViewUtils.setListViewHeightBasedOnChildren(mListView);
		
		}
		
		
	}
	
	 /**
	  * Puts each checked contact into a Bundle, keyed by its position as a string.
	  */
	 View.OnClickListener submitListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Intent intent = new Intent();
	        	Bundle bundle = new Bundle();
	        	for (int i = 0;i<adapter.getCount();i++) {
	        		PlaneContact2 tmp = (PlaneContact2) adapter.getItem(i);
	        		if (tmp.isChecked()) {
	        			bundle.putSerializable(""+i, tmp);
	        		}
	        	}
	        	
	        }	
	 };
	 
	 private View.OnClickListener backClickListener = new View.OnClickListener() {
		

		@Override
		public void onClick(View v) {
			// Finishes without setting a result, so the caller gets RESULT_CANCELED unless a
			// result was set earlier.
			getActivity().finish();
		}
	};

}
