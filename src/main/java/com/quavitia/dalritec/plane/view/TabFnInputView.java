/*
 * Builds the flight-number panel in code: an input field for the number and, below it, a tappable
 * date row whose two labels describe the chosen date. The date is held as a year-month-day string
 * with a one-based month; setDate stores it and renders a today, tomorrow or day-after label, or
 * else a month-day with the weekday. show and hide slide the panel horizontally and use animation
 * listeners to settle its visibility; TabContentStatusView calls them when switching tabs. Text
 * written to or read from the field is normalized to uppercase with no spaces.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;

import java.util.Calendar;

import unnamed.AppUtils;

public class TabFnInputView extends LinearLayout {
    /**
     * Holds the flight number; setFn and getFn apply the same trimming, space removal and
     * uppercasing on the way in and out.
     */
    private EditText fnEditText;

    private TextView dayLabel;
    private TextView dateText;
    private Button dateButton;
    private RelativeLayout dateContainer;

    /**
     * Kept in the form setDate parses, year-month-day with a one-based month and no zero padding;
     * buildLayout replaces the initial value before the view is used.
     */
    private String date = "2013-3-15";

    public TabFnInputView(Context context) {
        super(context);
        buildLayout(context);
    }

    public TabFnInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        int leftRightPadding = AppUtils.dp2px(context, 10);
        setPadding(leftRightPadding, 0, leftRightPadding, 0);

        LinearLayout.LayoutParams params = null;
        // One height serves both the input field and the date row, so the two boxes line up.
        int fnEditTextHeight = AppUtils.dp2px(context, 65);
        int startEndPadding = AppUtils.dp2px(context, 20);

        {
            params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    fnEditTextHeight);
            fnEditText = new EditText(context);
            fnEditText.setLayoutParams(params);
            fnEditText.setBackgroundResource(R.drawable.citiesinput_citybg);
            fnEditText.setPadding(startEndPadding, 0,
                    AppUtils.dp2px(context, 10), 0);
            fnEditText.setTextColor(0xff0b6ac4);
            fnEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            addView(fnEditText);
        }

        {
            // The date row is a RelativeLayout whose first child, a full-size button, takes the
            // row's clicks; the icons and labels added after it are drawn on top.
            params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    fnEditTextHeight);
            params.topMargin = AppUtils.dp2px(context, 10);
            dateContainer = new RelativeLayout(context);
            dateContainer.setLayoutParams(params);
            addView(dateContainer);

            RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            dateButton = new Button(context);
            dateButton.setLayoutParams(childParams);
            dateButton.setBackgroundResource(R.drawable.citiesinput_middle_bg);
            dateContainer.addView(dateButton);

            // 日期标签
            childParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            TextView dateLabel = new TextView(context);
            dateLabel.setLayoutParams(childParams);
            dateLabel
                    .setPadding(AppUtils.dp2px(context, 40), AppUtils.dp2px(context, 9), 0, 0);
            dateLabel.setText("出发日期");
            dateLabel.setTextColor(Color.GRAY);
            dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            dateContainer.addView(dateLabel);

            // 日期前的小图标
            ImageView datePreviousIcon = new ImageView(context);
            datePreviousIcon
                    .setBackgroundResource(R.drawable.citiesinput_datepreviousicon);
            childParams = new RelativeLayout.LayoutParams(AppUtils.dp2px(context, 24),
                    AppUtils.dp2px(context, 24));
            childParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            childParams.topMargin = AppUtils.dp2px(context, 25);
            childParams.leftMargin = AppUtils.dp2px(context, 10);
            datePreviousIcon.setLayoutParams(childParams);
            dateContainer.addView(datePreviousIcon);

            // 日期后的图标
            ImageView dateAfterIcon = new ImageView(context);
            dateAfterIcon
                    .setBackgroundResource(R.drawable.citiesinput_dateaftericon);
            childParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            childParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            childParams.rightMargin = AppUtils.dp2px(context, 10);
            childParams.topMargin = AppUtils.dp2px(context, 36);
            dateAfterIcon.setLayoutParams(childParams);
            dateContainer.addView(dateAfterIcon);

            childParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            childParams.addRule(RelativeLayout.CENTER_VERTICAL);
            childParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            childParams.leftMargin = AppUtils.dp2px(context, 40);
            // Receives the relative day word from setDate, or the month and day for other dates.
            dayLabel = new TextView(context);
            dayLabel.setLayoutParams(childParams);
            dayLabel.setTextColor(0xFFea7200);
            dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            dayLabel.setPadding(0, AppUtils.dp2px(context, 20), 0, 0);
            dateContainer.addView(dayLabel);

            childParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            childParams.addRule(RelativeLayout.CENTER_VERTICAL);
            childParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            childParams.rightMargin = AppUtils.dp2px(context, 30);
            // Receives the full date from setDate, or the year and weekday in the fallback case.
            dateText = new TextView(context);
            dateText.setLayoutParams(childParams);
            dateText.setTextColor(0xff666666);
            dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            dateText.setPadding(0, AppUtils.dp2px(context, 20), 0, 0);
            dateContainer.addView(dateText);

            // The default is tomorrow; Calendar.MONTH is zero-based, hence the +1 to match the
            // string format setDate expects.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 1);
            date = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1)
                    + "-" + c.get(Calendar.DAY_OF_MONTH);
            // Must come after dayLabel and dateText are created, because setDate writes into both.
            setDate(date);
        }

    }

    public void setFn(String fn) {
        // Normalizes the same way as getFn, e.g. " ab 12 " shows as "AB12", and moves the cursor
        // to the end so further typing appends.
        fnEditText.setText(fn.trim().replace(" ", "").toUpperCase());
        fnEditText.setSelection(fnEditText.getText().length());
    }

    public void setDate(String date) {
        // Stored before parsing, so getDate returns whatever was passed even when it cannot be
        // parsed; in that case, or with other than three parts, the labels keep their old text.
        this.date = date;
        String st[] = date.split("-");
        int s = st.length;
        try {
            if (s == 3) {
                int year = Integer.parseInt(st[0]);
                int month = Integer.parseInt(st[1]) - 1;
                int day = Integer.parseInt(st[2]);
                // Calendar is lenient by default, so out-of-range parts roll over instead of
                // failing, e.g. day 32 lands in the next month for the day count.
                Calendar c = Calendar.getInstance();
                // Both calendars are cut to local midnight, and with their zone offsets added the
                // difference counts whole days, e.g. a date two days ahead gives 172800000 ms and
                // the day-after-tomorrow label.
                c.set(year, month, day, 0, 0, 0);
                c.set(Calendar.MILLISECOND, 0);

                Calendar c2 = Calendar.getInstance();
                c2.set(Calendar.HOUR_OF_DAY, 0);
                c2.set(Calendar.MINUTE, 0);
                c2.set(Calendar.SECOND, 0);
                c2.set(Calendar.MILLISECOND, 0);

                long time = c.getTimeInMillis() - c2.getTimeInMillis()
                        + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)
                        - c2.get(Calendar.ZONE_OFFSET) - c2.get(Calendar.DST_OFFSET);
                // Each branch covers one whole day: 0 up to 86400000 is today, the next day is
                // tomorrow, and the one after is the day after. A past date makes time negative
                // and, like a date three or more days ahead, falls to the last branch.
                if (time >= 0 && time < 86400000) {
                    this.dayLabel.setText("今天");
                    this.dateText.setText(year + "年" + (month + 1) + "月" + day
                            + "日");
                } else if (time >= 86400000 && time < 86400000 * 2) {
                    this.dayLabel.setText("明天");
                    this.dateText.setText(year + "年" + (month + 1) + "月" + day
                            + "日");
                } else if (time >= 86400000 * 2 && time < 86400000 * 3) {
                    this.dayLabel.setText("后天");
                    this.dateText.setText(year + "年" + (month + 1) + "月" + day
                            + "日");
                } else {
                    // For other dates the layout changes: month and day go to dayLabel, and
                    // dateText shows the year with the weekday from AppUtils.getWeekString.
                    this.dayLabel.setText((month + 1) + "月" + day + "日");
                    String week = AppUtils.getWeekString(c.get(Calendar.DAY_OF_WEEK));
                    this.dateText.setText(year + "年， " + week);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public String getDate() {
        return this.date;
    }

    public void setDateClickListener(OnClickListener onClickListener) {
        this.dateButton.setOnClickListener(onClickListener);
    }

    /**
     * Slides in from one panel width to the left and ends in place; without animation it just
     * becomes visible.
     */
    public void show(boolean animation) {
        if (animation) {
            TranslateAnimation animator = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            // Uses the platform's medium animation time, the same value the route panel uses, so
            // the two panels move in step during a switch.
            animator.setDuration(getResources().getInteger(
                    android.R.integer.config_mediumAnimTime));
            animator.setInterpolator(new DecelerateInterpolator());
            // The listener makes the panel visible when the slide starts, since an earlier hide
            // left it INVISIBLE.
            animator.setAnimationListener(new FnInputShowAnimationListener(this));
            startAnimation(animator);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides out to the left by one panel width, the reverse of show.
     */
    public void hide(boolean animation) {
        if (animation) {
            TranslateAnimation animator = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animator.setDuration(getResources().getInteger(
                    android.R.integer.config_mediumAnimTime));
            animator.setInterpolator(new DecelerateInterpolator());
            // A TranslateAnimation moves only the drawing, and the view is drawn back in place
            // when it ends, so the listener hides it at that moment.
            animator.setAnimationListener(new FnInputHideAnimationListener(this));
            startAnimation(animator);
        } else {
            setVisibility(View.INVISIBLE);
        }

    }
    
    /**
     * Strips surrounding and inner spaces and uppercases, so the value matches what setFn would
     * display.
     */
    public String getFn() {
        return fnEditText.getText().toString().trim().replace(" ", "").toUpperCase();
    }

    /** Keeps the panel shown once it has slid in. */
    private static class FnInputShowAnimationListener implements Animation.AnimationListener {
        private final TabFnInputView view;

        FnInputShowAnimationListener(TabFnInputView view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Set at the start so the slide can be seen even if the panel was hidden.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** Hides the panel once it has slid out. */
    private static class FnInputHideAnimationListener implements Animation.AnimationListener {
        private final TabFnInputView view;

        FnInputHideAnimationListener(TabFnInputView view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
