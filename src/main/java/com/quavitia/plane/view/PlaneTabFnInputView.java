/*
 * Stacks an EditText above a PlaneDateInputView, each 80 dp tall with 10 dp between them, and
 * moves the pair sideways as one panel. initViews builds both children and gives the date input
 * tomorrow's date from DateUtils.getCalendar. The Fn text goes through one normalization, trim,
 * drop spaces, upper-case, both in setFn and in getFn, so callers of getFn always get the compact
 * form. slideIn and slideOut enter from and leave to the left, the mirror of
 * PlaneTabSearchInputView, which uses the right.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavitia.core.util.AppUtils;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.dalritec.plane.R;

import java.util.Calendar;

public class PlaneTabFnInputView extends LinearLayout {

    private EditText flightNoInput;
    private PlaneDateInputView dateInput;
    private String defaultDate = "2013-3-15";

    public PlaneTabFnInputView(Context context) {
        super(context);
        initViews(context);
    }

    public PlaneTabFnInputView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    private void initViews(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);

        // FlightNoInput
        LinearLayout.LayoutParams fnInputParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 80));

        this.flightNoInput = new EditText(context);
        this.flightNoInput.setLayoutParams(fnInputParams);
        this.flightNoInput.setBackgroundResource(R.drawable.plane_btn_select);
        this.flightNoInput.setPadding(AppUtils.dpToPx(context, 20), 0, AppUtils.dpToPx(context, 10), 0);
        this.flightNoInput.setTextColor(getContext().getResources().getColor(R.color.plane_title_bg));
        this.flightNoInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        this.flightNoInput.setHint("请输入航班号");
        this.addView(this.flightNoInput);

        // DateInput
        LinearLayout.LayoutParams dateInputParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 80));
        dateInputParams.topMargin = AppUtils.dpToPx(context, 10);

        this.dateInput = new PlaneDateInputView(context);
        this.dateInput.setLayoutParams(dateInputParams);
        this.dateInput.setBackgroundResource(R.drawable.bg_underline_item);
        this.dateInput.setPadding(AppUtils.dpToPx(context, 17), 0, AppUtils.dpToPx(context, 17), 0);
        this.addView(this.dateInput);

        Calendar calendar = DateUtils.getCalendar();
        // Calendar.add carries over month and year ends, so the last day of a month becomes the
        // first of the next.
        calendar.add(Calendar.DATE, 1);
        setDate(calendar);
    }

    public void setFn(String fn) {
        // fn must not be null. Example: " ca 12 34 " becomes "CA1234". The caret is then put at
        // the end of the new text so typing continues after it.
        flightNoInput.setText(fn.trim().replace(" ", "").toUpperCase());
        flightNoInput.setSelection(flightNoInput.getText().length());
    }

    public void setDate(Calendar calendar) {
        dateInput.setDate(calendar);
    }

    public String getFn() {
        // Normalizes whatever was typed the same way as setFn, so inner spaces and lower case
        // never reach the caller.
        return flightNoInput.getText().toString().trim().replace(" ", "").toUpperCase();
    }

    public String getDate() {
        return defaultDate;
    }

    public void setDateClickListener(OnClickListener listener) {
        dateInput.setDateClickListener(listener);
    }

    public void slideIn(boolean isAnimated) {
        if (isAnimated) {
            // Moves from one full own width to the left back into place; RELATIVE_TO_SELF offsets
            // are fractions of this view's width. VISIBLE is set only when the animation ends.
            TranslateAnimation translateIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateIn.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            translateIn.setInterpolator(new DecelerateInterpolator());
            translateIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    PlaneTabFnInputView.this.setVisibility(View.VISIBLE);
                }
            });

            startAnimation(translateIn);
        } else {
            // Without animation the visibility changes at once.
            PlaneTabFnInputView.this.setVisibility(View.VISIBLE);
        }
    }

    public void slideOut(boolean isAnimated) {
        if (isAnimated) {
            // Ends one own width to the left. The view turns INVISIBLE as the animation starts,
            // and INVISIBLE keeps its layout space, so neighbouring views do not shift.
            TranslateAnimation translateOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateOut.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            translateOut.setInterpolator(new DecelerateInterpolator());
            translateOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    PlaneTabFnInputView.this.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            startAnimation(translateOut);
        } else {
            PlaneTabFnInputView.this.setVisibility(View.INVISIBLE);
        }
    }
}
