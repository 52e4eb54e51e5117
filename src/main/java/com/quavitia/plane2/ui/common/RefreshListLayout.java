/*
 * Base list layout that pairs an XListView with pull-to-refresh and load-more paging. The subclass
 * creates the list in initViews during construction, and callers register callbacks through
 * setListener. Each page of results goes through updateData, which decides whether more pages can
 * be pulled and then hands the rows to the subclass's fillData and onDataUpdated, or calls
 * showEmpty.
 */
package com.quavitia.plane2.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.maxwin.view.XListView;

public abstract class RefreshListLayout<T> extends LinearLayout {
	protected XListView listView;
	protected XListView.IXListViewListener refreshListener;
	private DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
	
	protected Gson gson = new Gson();

	public RefreshListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initViews runs inside this constructor, before the subclass's own field initializers,
		// and it must assign listView or a RuntimeException is thrown.
		initLayout();
	}

	private void initLayout() {
		initViews();
		if(listView==null)throw new RuntimeException("未初始化listview");
	}

	protected abstract void initViews();

	public void stopRefresh(){
		listView.stopRefresh();
	}
	public void stopLoadMore(){
		listView.stopLoadMore();
	}
	public void setListViewItemOnLongClickListener(AdapterView.OnItemLongClickListener listener){
		if(listView==null)throw new RuntimeException("未初始化listview");
		listView.setOnItemLongClickListener(listener);
	}
	/**
	 * The wrapper reads refreshListener each time an event fires, so events are simply dropped
	 * while it is null.
	 */
	public void setListener(XListView.IXListViewListener listener) {
		refreshListener = listener;
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (refreshListener != null) {
					refreshListener.onLoadMore();
				}
			}
		});
	}
	public void updateData(ArrayList<T> data, boolean isAppend) {
		// The refresh time is stamped on every call, including calls with empty or null results.
		listView.setRefreshTime(dateFormat.format(new Date()));
		if(data==null){
			data = new ArrayList<T>();
		}
		// A fresh load with no rows shows the empty state and leaves the rows and the load-more
		// flag as they were; an empty appended page still reaches fillData and turns load-more
		// off.
		if (!isAppend) {
			if (data.size() > 0) {
				// Load-more stays on only for a page of exactly 20 rows: 20 keeps it enabled,
				// while 7 or 21 disable it, so a short page counts as the last one.
				if (data.size() != 20) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}

				fillData(data, isAppend);
				onDataUpdated();
			}else{
				showEmpty();
			}
		} else {
			if (data.size() != 20) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			fillData(data, isAppend);
			onDataUpdated();
		}
	}
	/**
	 * 数据填充到界面
	 */
	protected abstract void fillData(ArrayList<T> data, boolean isAppend) ;
	protected abstract void showEmpty() ;
	protected abstract void onDataUpdated() ;
}
