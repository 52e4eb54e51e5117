/*
 * A vertical picker of up button, value and down button for a month or a year. setContentMonthInt
 * or setContentYearInt sets both the value and the mode. The inner click listeners step the value:
 * months wrap within 1 to 12, and years stop at minYear and maxYear. getContent returns the
 * current number. Before either setter is called, neither mode is on and the buttons change
 * nothing.
 */
package com.quavitia.liandongyoushi;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.view.View;
import android.widget.LinearLayout;

import com.quavitia.dalritec.plane.R;

import unnamed.AppUtils;

public class PickerNumberView extends LinearLayout {

	private Button upButton;
	private Button downButton;
	private Button contentButton;
	private int content;
	private boolean yearMode;
	private boolean monthMode;
	/**
	 * The upper year limit; the lower limit is replaced by any year passed to setContentYearInt.
	 */
	private int maxYear = 2030;
	private int minYear = 2013;
	
	public PickerNumberView(Context context) {
		super(context);
		initViews(context);
	}

	public PickerNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	private void switchToMonthMode() {
		this.yearMode = false;
		this.monthMode = true;
	}

	private void switchToYearMode() {
		this.yearMode = true;
		this.monthMode = false;
	}

	private void initViews(Context context) {
		this.setOrientation(VERTICAL);
		upButton = new Button(context);
		downButton = new Button(context);
		contentButton = new Button(context);
		// The size is converted from dp to pixels and set in px units, so the text stays at 11 dp
		// whatever the font scale is.
		contentButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dp2px(context, 11));
		upButton.setBackgroundResource(R.drawable.number_picker_up_btn);
		downButton.setBackgroundResource(R.drawable.number_picker_down_btn);
		contentButton.setBackgroundResource(R.drawable.numberpicker_edit_bg);
		this.addView(upButton);
		this.addView(contentButton);
		this.addView(downButton);
		upButton.setOnClickListener(new PickerUpClickListener(this));
		downButton.setOnClickListener(new PickerDownClickListener(this));
	}

	public int getContent() {
		return content;
	}

	public void setContentMonthInt(int num) {
		this.content = num;
		switchToMonthMode();
		contentButton.setText(content + "");
	}

	public void setContentYearInt(int num) {
		this.content = num;
		switchToYearMode();
		contentButton.setText(content + "");
		// The start year also becomes the lower limit, so Down never goes below it; calling
		// setMinYear afterwards allows earlier years.
		this.minYear = num;
	}

	public void setMaxYear(int maxYear) {
		this.maxYear = maxYear;
	}
	
	public void setMinYear(int minYear) {
		this.minYear = minYear;
	}

	/** Up: the next month (after 12 comes 1), or the next year up to the maximum. */
	private class PickerUpClickListener implements View.OnClickListener {
		PickerUpClickListener(PickerNumberView view) {
		}

		@Override
		public void onClick(View v) {
			if (monthMode) {
				// Wraps forward: 12 % 12 + 1 gives 1, and 5 % 12 + 1 gives 6.
				content = content % 12 + 1;
			} else if (yearMode && content < maxYear) {
				content++;
			}
			contentButton.setText(content + "");
		}
	}

	/** Down: the month before (before 1 comes 12), or the year before down to the minimum. */
	private class PickerDownClickListener implements View.OnClickListener {
		PickerDownClickListener(PickerNumberView view) {
		}

		@Override
		public void onClick(View v) {
			if (monthMode) {
				// Wraps backward: (1 + 10) % 12 + 1 gives 12, and (5 + 10) % 12 + 1 gives 4.
				content = (content + 10) % 12 + 1;
			} else if (yearMode && content > minYear) {
				content--;
			}
			contentButton.setText(content + "");
		}
	}
}
