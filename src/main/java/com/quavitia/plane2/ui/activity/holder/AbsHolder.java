/*
 * Base for a view holder that owns one inflated root view and one data object of type T.
 * Construction builds the view, injects fields and wires it; setData stores the value and redraws
 * through refreshView, while refreshData and onFilter let a subclass read form input back and
 * reject it. A RawGroupView given through onAttach is told of changes by notifyParentDataChange,
 * which does nothing before onAttach.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;

import com.quavitia.plane2.ui.common.RawGroupView;

import java.util.Observable;

import net.duohuo.dhroid.ioc.ContentView;
import net.duohuo.dhroid.ioc.InjectUtil;

public abstract class AbsHolder<T> extends Observable implements ContentView {
	// 实体bean对象
	protected T mData;
	// 根view
	protected View mRootView;

	private android.view.View.OnClickListener mOnClickListener;
	
	public final static int LEVEL_1 = 0;
	public final static int LEVEL_2 = 1;
	public final static int LEVEL_3 = 2;
	
	//显示的优先级;
	public int level = 0;

	/**
	 * init() must return the root before it is tagged and injected, and initView() runs after
	 * injection so injected views are set. All of these run before subclass field initializers, so
	 * such fields are not yet assigned here.
	 */
	public AbsHolder() {
		mRootView = init();
		mRootView.setTag(this);
		InjectUtil.inject(this);
		initView();
		testData();
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	public void setOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	public void setData(T data) {
		mData = data;
		refreshView(data);
	}

	public T getData() {
		return mData;
	}

	public View getView() {
		return mRootView;
	}
	@Override
	public View getContentView(){
		return mRootView;
	}


	public boolean refreshData() {
		return true;
	}

	public void refreshView() {
		refreshView(getData());
	}

	protected abstract void initView();

	public abstract void refreshView(T data);

	protected abstract View init();

	protected void testData() {}

	public boolean onFilter(T data) {
		return false;
	}

	public int getVisibility() {
		return mRootView.getVisibility();
	}
	
	private RawGroupView rawGroupView;
	
	public void onAttach(RawGroupView rawGroupView){
		this.rawGroupView = rawGroupView;
	}
	public void notifyParentDataChange(){
		if(rawGroupView != null){
			rawGroupView.notifyDataChange();
		}
	}
}
