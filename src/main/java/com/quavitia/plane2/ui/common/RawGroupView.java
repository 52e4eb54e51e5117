/*
 * White vertical list that lays out holder rows separated by 1 px dividers. It keeps two separate
 * lists. rebuildItems lays out the BaseHolder items, with optional top and bottom dividers and a
 * left indent of 17 dp for each holder mode level. notifyDataChange lays out the AbsHolder rows.
 * Each rebuild method first clears every child view, so the list shows only the rows that method
 * built.
 */
package com.quavitia.plane2.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.quavitia.core.util.AppUtils;
import com.quavitia.plane2.ui.activity.holder.AbsHolder;
import com.quavitia.plane2.ui.activity.holder.BaseHolder;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 原生GroupView
 */
public class RawGroupView extends LinearLayout {
	public static int SHOW_TOP_DIVIDER = 1;
	public static int SHOW_BOTTOM_DIVIDER = 2;
	private int indentWidth = 0;
	/**
	 * Bit flags; the default value of 3 shows both the top and the bottom divider.
	 */
	public int mode = SHOW_BOTTOM_DIVIDER | SHOW_TOP_DIVIDER;
	private List<BaseHolder<?>> items = new ArrayList<BaseHolder<?>>();

	public RawGroupView(Context context) {
		super(context);
		initView();
	}
    
	public RawGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RawGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	private void initView(){
		indentWidth = AppUtils.dpToPx(getContext(), 17);
		setOrientation(VERTICAL); 
		setBackgroundResource(android.R.color.white);
	}
	
	public void addItem(BaseHolder<?> item){
		items.add(item);
	}
	
	public void removeItem(BaseHolder<?> item){
		items.remove(item);
	}
	
	public void rebuildItems(){
		removeAllViews();
		int count =0;
		BaseHolder<?> lastItem = null;
		// This first pass only picks the holder that gets the closing divider. If no holder is
		// visible, lastItem stays null and no row is added either.
		for(BaseHolder<?> item : items){
			if(item.getView()!=null && item.getVisibility() ==View.VISIBLE){
				lastItem = item;
			}
		}
		for(BaseHolder<?> item : items){
			if(item.getView()==null){
				continue;
			}
			// Each holder is told its group before its row view is created.
			item.setGroupView(this);
			View itemView = createItemView(item);
			if(itemView !=null){
				if(count ==0 && (mode & SHOW_TOP_DIVIDER) > 0){// 添加顶部分隔线
					addView(getDivider());
				}
				itemView.setClickable(true);
				itemView.setBackgroundResource(R.drawable.bg_item_list_selector);
				addView(itemView);
				// count counts added rows, not list positions. The bottom divider follows the
				// last item that produces a row.
				if(item ==lastItem){// 底部分隔线
					if((mode & SHOW_BOTTOM_DIVIDER) > 0){
						addView(getDivider());
					}
				}else{
					// The divider between rows shares the row's indent; a holder with mode 2 gets
					// a left margin of 2 × 17 dp.
					addView(createDivider(item));
				}
				++count;
			}
		}
	}
	
	private View getDivider(){
		return createDivider(null);
	}
	
	private View createDivider(BaseHolder<?> item){
		LinearLayout divider = new LinearLayout(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		// With no holder, as for the top and bottom dividers, the line spans the full width.
		if(item !=null){
			lp.leftMargin = indentWidth*item.mode;
		}
		divider.setBackgroundResource(R.color.plane_divider_color);
		divider.setLayoutParams(lp);
		return divider;
	}
	
	private View createItemView(BaseHolder<?> item){
		View view = null;
		if(item.getVisibility() !=View.VISIBLE){
			return view;
		}
		// Mode 0 rows are added as they are. Any other mode wraps the view in a new LinearLayout
		// and gives the view the left margin, keeping the width and height from its existing
		// LayoutParams.
		if(item.mode ==0){
			view = item.getView();
		}else{
			LinearLayout itemView = new LinearLayout(getContext());
			LinearLayout.LayoutParams lp = null;
			ViewGroup.LayoutParams lp0 = item.getView().getLayoutParams();
			if(lp0 !=null){
				lp = new LinearLayout.LayoutParams(lp0);
			}else{
				lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			lp.leftMargin = indentWidth*item.mode;
			item.getView().setLayoutParams(lp);
			ViewParent parent = item.getView().getParent();
			// A view can have only one parent, so it is detached from any earlier wrapper before
			// it is added to the new one.
			if(parent !=null){
				((ViewGroup)parent).removeView(item.getView());
			}
			itemView.addView(item.getView());
			view = itemView;
		}
		return view;
	}
	
	/**
	 * Empties only the BaseHolder list; AbsHolder rows added through addRawHolder are kept.
	 */
	public void clearItems(){
		items.clear();
		removeAllViews();
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	private List<AbsHolder<?>> rawHolders = new ArrayList<AbsHolder<?>>();

	/**
	 * Adds a row of the older AbsHolder kind; notifyDataChange lays these rows out.
	 */
	public void addRawHolder(AbsHolder<?> holder) {
		rawHolders.add(holder);
		holder.onAttach(this);
	}

	/**
	 * Rebuilds the rows of the AbsHolder kind: visible rows only, each followed by a divider.
	 */
	public void notifyDataChange() {
		removeAllViews();
		for (AbsHolder<?> holder : rawHolders) {
			View view = holder.getView();
			if (view == null || holder.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			addView(view);
			addView(getDivider());
		}
	}
}
