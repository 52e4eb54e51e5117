/*
 * Base for list views that show paged network results. A subclass builds its views and assigns
 * listview in initView. Callers then feed each page through setData, which stamps the refresh
 * time, switches pull-to-load-more on or off and passes the rows to the subclass hooks.
 */
package com.quavitia.plane2.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.quavitia.plane2.ui.IUpdateData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.maxwin.view.XListView;

@SuppressLint("SimpleDateFormat")
public abstract class AbsNetListView<T> extends LinearLayout implements
		IUpdateData<T> {

	protected XListView listview;
	protected XListView.IXListViewListener listener;
	private DateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
	protected Gson gson = new Gson();

	public AbsNetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * initView runs from this constructor, before any subclass field initializers, so the subclass
	 * must assign listview inside initView itself. If it doesn't, construction fails with
	 * RuntimeException.
	 */
	private void init() {
		initView();
		if (listview == null)
			throw new RuntimeException("未初始化listview");
	}

	public void stopRefresh() {
		listview.stopRefresh();
	}

	public void stopLoadMore() {
		listview.stopLoadMore();
	}

	public void setListViewItemOnLongClickListener(
			AdapterView.OnItemLongClickListener listener) {
		if (listview == null)
			throw new RuntimeException("未初始化listview");
		listview.setOnItemLongClickListener(listener);
	}

	public void setListener(XListView.IXListViewListener xlistener) {
		listener = xlistener;
		// The wrapper reads the listener field on each event, so setting it again or to null later
		// takes effect without registering again.
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (listener != null)
					listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
				if (listener != null)
					listener.onLoadMore();
			}
		});
	}

	protected abstract void initView();

	protected abstract void refreshView(ArrayList<T> inputData, boolean isLoadMore);

	protected abstract void haveData();

	protected abstract void haveEmptyData();

	protected abstract void onPause();

	protected abstract void onResume();

	public void setData(ArrayList<T> inputData, boolean isLoadMore) {
		listview.setRefreshTime(df.format(new Date()));
		if (inputData == null) {
			inputData = new ArrayList<T>();
		}
		// A null page is treated as empty. A full page is exactly 20 rows: 20 keeps load-more
		// enabled, while 13 or 21 turns it off. On a refresh with no rows, only haveEmptyData runs
		// and the load-more state is left as it was.
		if (isLoadMore == false) {
			if (inputData.size() <= 0) {
				haveEmptyData();
			} else {
				if (inputData.size() != 20) {
					listview.setPullLoadEnable(false);
				} else {
					listview.setPullLoadEnable(true);
				}
				refreshView(inputData, isLoadMore);
				haveData();
			}
		} else {
			if (inputData.size() != 20) {
				listview.setPullLoadEnable(false);
			} else {
				listview.setPullLoadEnable(true);
			}
			refreshView(inputData, isLoadMore);
			haveData();
		}
	}

}
