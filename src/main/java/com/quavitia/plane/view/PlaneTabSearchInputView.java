/*
 * Stacks a PlaneCitiesInputView above a PlaneDateInputView, each 80 dp tall, and moves the pair
 * sideways as one panel. The city and date accessors and the click-listener setters all pass
 * straight through to these two children, so the cities and date returned here come from them.
 * initViews puts tomorrow's date into the date input before any caller can set one. slideIn and
 * slideOut mirror those of PlaneTabFnInputView but use the right side: the panel enters from one
 * own width to the right and leaves the same way.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.quavitia.core.util.AppUtils;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.ui.activity.view.PlaneCitiesInputView;
import com.quavitia.dalritec.plane.R;

import java.util.Calendar;

public class PlaneTabSearchInputView extends LinearLayout {

    private PlaneCitiesInputView citiesInput;
    private PlaneDateInputView dateInput;
    @SuppressWarnings("unused")
    private String defaultDate = "2013-3-15";

    public PlaneTabSearchInputView(Context context) {
        super(context);

        initViews(context);
    }

    public PlaneTabSearchInputView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initViews(context);
    }

    private void initViews(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);

        // CitiesInput
        LinearLayout.LayoutParams citiesInputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 80));

        this.citiesInput = new PlaneCitiesInputView(context);
        this.citiesInput.setLayoutParams(citiesInputParams);
        this.addView(this.citiesInput);

        // DateInput
        LinearLayout.LayoutParams dateInputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 80));

        this.dateInput = new PlaneDateInputView(context);
        this.dateInput.setLayoutParams(dateInputParams);
        this.dateInput.setBackgroundResource(R.drawable.bg_underline_item);
        this.dateInput.setPadding(AppUtils.dpToPx(context, 17), 0, AppUtils.dpToPx(context, 17), 0);
        this.addView(this.dateInput);

        // Date: tomorrow by default
        Calendar calendar = DateUtils.getCalendar();
        // setDate is the same public method callers use, so any later call simply overwrites this
        // default.
        calendar.add(Calendar.DATE, 1);
        setDate(calendar);
    }

    /**
     * These pass-throughs add no checks; what a null city or a repeated call does is decided by
     * PlaneCitiesInputView.
     */
    public void setDepart(PlaneCity2 city) {
        citiesInput.setDepart(city);
    }

    public void setArrive(PlaneCity2 city) {
        citiesInput.setArrive(city);
    }

    public void setDate(Calendar calendar) {
        dateInput.setDate(calendar);
    }

    public PlaneCity2 getDepart() {
        return citiesInput.getDepart();
    }

    public PlaneCity2 getArrive() {
        return citiesInput.getArrive();
    }

    /**
     * Returns the date input's array unchanged; its layout is defined by PlaneDateInputView.
     */
    public int[] getDate() {
        return dateInput.getDate();
    }

    /**
     * Each listener goes to the child that owns the touched control, so a click on a city or the
     * date reaches the caller without this panel in between.
     */
    public void setDepartClickListener(OnClickListener listener) {
        citiesInput.setDepartClickListener(listener);
    }

    public void setArriveClickListener(OnClickListener listener) {
        citiesInput.setArriveClickListener(listener);
    }

    public void setDateClickListener(OnClickListener listener) {
        dateInput.setDateClickListener(listener);
    }

    public void slideIn(boolean isAnimated) {
        if (isAnimated) {
            // Starts one own width to the right (1.0f of this view's width) and slides to 0.
            // VISIBLE is set only when the animation ends, or at once when not animated.
            TranslateAnimation translateIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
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
                    PlaneTabSearchInputView.this.setVisibility(View.VISIBLE);
                }
            });

            startAnimation(translateIn);
        } else {
            PlaneTabSearchInputView.this.setVisibility(View.VISIBLE);
        }
    }

    public void slideOut(boolean isAnimated) {
        if (isAnimated) {
            // Slides from 0 to one own width to the right. INVISIBLE is applied as the animation
            // starts, and the view keeps its layout space.
            TranslateAnimation translateOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            // The platform's medium animation time, the same value PlaneTabFnInputView uses for
            // its slides.
            translateOut.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            translateOut.setInterpolator(new DecelerateInterpolator());
            translateOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    PlaneTabSearchInputView.this.setVisibility(View.INVISIBLE);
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
            PlaneTabSearchInputView.this.setVisibility(View.INVISIBLE);
        }
    }
}
