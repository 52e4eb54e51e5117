/*
 * Builds a vertical index strip of labels and turns touches on it into selections. On the first
 * global layout it records its own height, splits it evenly among the labels and adds one TextView
 * per label. The labels are added only once, from whatever chars holds at that moment. Touch-down
 * and touch-move map the finger's Y to a label index and report that label to the
 * TouchSelectListener, with the three shortcut labels expanded to longer names. Touch-up logs an
 * analytics page event and forwards the view to the touch-up click listener.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;

import java.util.List;

/**
 * 选择城市垂直字母条
 */
public class PlaneCitiesTouchSelectView extends LinearLayout implements View.OnTouchListener {

	/**
	 * 触摸选中监听器，可实现监听由此View触发的城市选择事件（回调）
	 */
	public interface TouchSelectListener {
		/**
		 * 选中监听
		 * @param city 选择城市
		 */
		public void onSelected(String city);
	}

	/**
	 * Default labels: three word shortcuts followed by 22 letters, 25 in all. A label's index here
	 * is the slot a touch maps to.
	 */
	private String[] chars = new String[] {
			"常用", "热门", "旅游", 
			"A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z",
		};
	private int viewHeight;
	/**
	 * Stays 0 until the first layout pass has run addCharViews.
	 */
	private int itemHeight;

	private TouchSelectListener touchSelectListener;
	private OnClickListener touchUpListener;

	public PlaneCitiesTouchSelectView(Context context) {
		super(context);
		initView(context);
	}

	public PlaneCitiesTouchSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 设置右侧城市首字母列表
	 * @param chars 首字母列表
	 */
    public void setChars(List<String> chars) {
    	// A null or empty list keeps the current labels. Otherwise the list is copied into a new
    	// array of the same length.
    	if (chars != null && chars.size() > 0) {
    		this.chars = new String[chars.size()];
    		for (int i = 0; i < chars.size(); i ++) {
    			this.chars[i] = chars.get(i);
    		}
    	}
    }

	/**
	 * 初始化视图
	 * @param context 上下文
	 */
	private void initView(final Context context) {
		setOrientation(VERTICAL);

		setClickable(true);
		setOnTouchListener(this);

		// The height is not known in the constructor, so measuring and adding labels waits for the
		// first layout. The listener removes itself so labels are never added twice.
		ViewTreeObserver vto = getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	        	viewHeight = getHeight();
	        	getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        	addCharViews(context);
	        }
	    }); 
	}

	/**
	 * 添加字母列表条
	 * @param context 上下文
	 */
	private void addCharViews(Context context) {
    	// Integer division. For example, a height of 510 with 25 labels gives 20px per label, and
    	// the 10 leftover pixels at the bottom map to no label.
    	itemHeight = viewHeight / chars.length;
		for (int i = 0; i < chars.length; i ++) {
			LinearLayout.LayoutParams llParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, itemHeight);
			TextView tv = new TextView(context);
			tv.setLayoutParams(llParams);
			tv.setText(chars[i]);
			tv.setTextColor(Color.GRAY);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setGravity(Gravity.CENTER);
			addView(tv);
		}
	}

	/**
	 * Module name passed to the analytics call on touch-up.
	 */
	String moduleName = "m.jipiao.city";
    @Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
		case MotionEvent.ACTION_MOVE: 
			// Touches at or beyond the top or left edge are ignored.
			if (event.getX() > 0 && event.getY() > 0) {
				// With itemHeight 20, Y=130 gives 6.5, which truncates to index 6 ("D" in the
				// default labels). Before layout, itemHeight is 0, the float division gives
				// Infinity and the cast yields Integer.MAX_VALUE, so the bounds check below
				// rejects it.
				int position = (int)(event.getY() / itemHeight);
				// Also rejects touches in the leftover pixels below the last label, or past the
				// bottom while the finger moves.
				if (touchSelectListener != null && position >= 0 && position < chars.length) {

					String city = chars[position];
					// Only the shortcut labels are renamed; letters are passed through unchanged.
					if ("常用".equals(city)) {
						city = "常用城市";
					} else if ("热门".equals(city)) {
						city = "热门城市";
					} else if ("旅游".equals(city)) {
						city = "旅游城市";
					} else if ("定位".equals(city)) {
						city = "定位";
					}

					touchSelectListener.onSelected(city);
				}
			}
			break;
		case MotionEvent.ACTION_UP: 
			AnalystManager.trackPage(moduleName,
    				"citypage_letterOfCity");
			if (touchUpListener != null) 
				touchUpListener.onClick(v);
			break;
		case MotionEvent.ACTION_CANCEL: break;
		}
		// Returning false lets the view's own clickable touch handling still run.
		return false;
	}

	public void setTouchSelectListener(TouchSelectListener touchSelectListener) {
		this.touchSelectListener = touchSelectListener;
	}

	public void setTouchUpListener(OnClickListener l) {
		this.touchUpListener = l;
	}

}
