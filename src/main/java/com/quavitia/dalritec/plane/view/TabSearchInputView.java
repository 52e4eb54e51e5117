/*
 * Builds the route panel in code: a CitiesInputView for departure and arrival, above a tappable
 * date row with two descriptive labels. City getters, setters and click listeners pass straight
 * through to the cities view. The date is held here as a year-month-day string with a one-based
 * month and is rendered by setDate as a relative day, or as a month-day with the weekday. show and
 * hide slide the panel in from and out to the right, with listeners that settle its visibility;
 * TabContentStatusView drives them when the user switches tabs.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;

import java.util.Calendar;

import unnamed.AppUtils;

public class TabSearchInputView extends LinearLayout {

    /**
     * Owns the departure and arrival values; this panel keeps no copy of them.
     */
    private CitiesInputView citiesInput;
    private TextView dayLabel;
    private TextView dateText;
    private Button dateButton;
    private RelativeLayout dateContainer;

    /**
     * Parsed by setDate as year-month-day with a one-based month and no zero padding; buildLayout
     * overwrites the initial value.
     */
    private String date = "2013-3-15";

    public TabSearchInputView(Context context) {
        super(context);
        buildLayout(context);
    }

    public TabSearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        int leftRightPadding = AppUtils.dp2px(context, 10);
        setPadding(leftRightPadding, 0, leftRightPadding, 0);

        LinearLayout.LayoutParams params = null;
        // Both rows share this height, and the date row sits 10 dp below the cities row.
        int citiesInputHeight = AppUtils.dp2px(context, 65);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, citiesInputHeight);
        citiesInput = new CitiesInputView(context);
        citiesInput.setLayoutParams(params);
        addView(citiesInput);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, citiesInputHeight);
        params.topMargin = AppUtils.dp2px(context, 10);
        dateContainer = new RelativeLayout(context);
        dateContainer.setLayoutParams(params);
        addView(dateContainer);

        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A full-size button under the labels receives every tap on the date row;
        // setDateClickListener attaches the handler to it.
        dateButton = new Button(context);
        dateButton.setLayoutParams(childParams);
        dateButton.setBackgroundResource(R.drawable.citiesinput_middle_bg);
        dateContainer.addView(dateButton);

        // 日期标签
        childParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView dateLabel = new TextView(context);
        dateLabel.setLayoutParams(childParams);
        dateLabel.setPadding(AppUtils.dp2px(context, 40), AppUtils.dp2px(context, 9), 0, 0);
        dateLabel.setText("出发日期");
        dateLabel.setTextColor(Color.GRAY);
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        dateContainer.addView(dateLabel);

        // 日期前的小图标
        ImageView datePreviousIcon = new ImageView(context);
        datePreviousIcon.setBackgroundResource(R.drawable.citiesinput_datepreviousicon);
        childParams = new RelativeLayout.LayoutParams(AppUtils.dp2px(context, 24), AppUtils.dp2px(context, 24));
        childParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        childParams.topMargin = AppUtils.dp2px(context, 25);
        childParams.leftMargin = AppUtils.dp2px(context, 10);
        datePreviousIcon.setLayoutParams(childParams);
        dateContainer.addView(datePreviousIcon);

        // 日期后的图标
        ImageView dateAfterIcon = new ImageView(context);
        dateAfterIcon.setBackgroundResource(R.drawable.citiesinput_dateaftericon);
        childParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        childParams.rightMargin = AppUtils.dp2px(context, 10);
        childParams.topMargin = AppUtils.dp2px(context, 36);
        dateAfterIcon.setLayoutParams(childParams);
        dateContainer.addView(dateAfterIcon);

        childParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childParams.addRule(RelativeLayout.CENTER_VERTICAL);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        childParams.leftMargin = AppUtils.dp2px(context, 40);
        // Shows the relative day word, or the month and day for dates outside the next three days.
        dayLabel = new TextView(context);
        dayLabel.setLayoutParams(childParams);
        dayLabel.setTextColor(0xFFea7200);
        dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        dayLabel.setPadding(0, AppUtils.dp2px(context, 20), 0, 0);
        dateContainer.addView(dayLabel);

        childParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childParams.addRule(RelativeLayout.CENTER_VERTICAL);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        childParams.rightMargin = AppUtils.dp2px(context, 30);
        // Shows the full date, or the year and weekday in the fallback case.
        dateText = new TextView(context);
        dateText.setLayoutParams(childParams);
        dateText.setTextColor(0xff666666);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        dateText.setPadding(0, AppUtils.dp2px(context, 20), 0, 0);
        dateContainer.addView(dateText);

        // Starts on tomorrow, with Calendar's zero-based month shifted to the one-based form
        // setDate expects; this must come after dayLabel and dateText exist.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        date = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DAY_OF_MONTH);
        setDate(date);
    }

    public String getArrive() {
        return citiesInput.getArrive();
    }

    public String getDate() {
        return this.date;
    }

    public String getDepart() {
        return citiesInput.getDepart();
    }

    /**
     * Slides out to the right while the flight-number panel slides in from the left, so both move
     * the same way during a switch; the reverse holds for show.
     */
    public void hide(boolean animation) {
        if (animation) {
            TranslateAnimation animator = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            animator.setInterpolator(new DecelerateInterpolator());
            // The listener sets INVISIBLE when the slide ends, because the animation leaves the
            // view drawn back in place.
            animator.setAnimationListener(new SearchInputHideAnimationListener(this));
            startAnimation(animator);
        } else {
            // Without animation it hides at once and keeps its layout space.
            setVisibility(View.INVISIBLE);
        }
    }

    public void setArrive(String arrive) {
        citiesInput.setArrive(arrive);
    }

    public void setArriveClickListener(OnClickListener onClickListener) {
        citiesInput.setArriveClickListener(onClickListener);
    }

    public void setDate(String date) {
        // The raw string is saved before parsing, so getDate echoes input that cannot be parsed
        // while the labels stay as they were.
        this.date = date;
        String st[] = date.split("-");
        int s = st.length;
        try {
            if (s == 3) {
                int year = Integer.parseInt(st[0]);
                int month = Integer.parseInt(st[1]) - 1;
                int day = Integer.parseInt(st[2]);
                Calendar c = Calendar.getInstance();
                // Month is turned back into Calendar's zero-based form. Both calendars sit at
                // local midnight, and with their zone offsets added the difference is a multiple
                // of days, e.g. tomorrow gives 86400000.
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
                // Three one-day windows pick today, tomorrow and the day after; for example, a
                // date five days ahead gives 432000000 and, like any past date, takes the last
                // branch.
                if (time >= 0 && time < 86400000) {
                    this.dayLabel.setText("今天");
                    this.dateText.setText(year + "年" + (month + 1) + "月" + day + "日");
                } else if (time >= 86400000 && time < 86400000 * 2) {
                    this.dayLabel.setText("明天");
                    this.dateText.setText(year + "年" + (month + 1) + "月" + day + "日");
                } else if (time >= 86400000 * 2 && time < 86400000 * 3) {
                    this.dayLabel.setText("后天");
                    this.dateText.setText(year + "年" + (month + 1) + "月" + day + "日");
                } else {
                    this.dayLabel.setText((month + 1) + "月" + day + "日");
                    // DAY_OF_WEEK is computed by Calendar from the fields set above, so it matches
                    // the parsed date.
                    String week = AppUtils.getWeekString(c.get(Calendar.DAY_OF_WEEK));
                    this.dateText.setText(year + "年， " + week);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setDateClickListener(OnClickListener onClickListener) {
        this.dateButton.setOnClickListener(onClickListener);
    }

    public void setDepart(String depart) {
        citiesInput.setDepart(depart);
    }

    public void setDepartClickListener(OnClickListener onClickListener) {
        citiesInput.setDepartClickListener(onClickListener);
    }

    /**
     * The swap control sits inside CitiesInputView, so the listener is handed to it unchanged.
     */
    public void setSwapClickListener(OnClickListener onClickListener) {
        citiesInput.setOnSwapClickListener(onClickListener);
    }

    /**
     * Slides in from one width to the right; the listener makes it visible at the start, since a
     * hide left it INVISIBLE.
     */
    public void show(boolean animation) {
        if (animation) {
            TranslateAnimation animator = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setAnimationListener(new SearchInputShowAnimationListener(this));
            startAnimation(animator);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /** Keeps the panel shown once it has slid in. */
    private static class SearchInputShowAnimationListener implements Animation.AnimationListener {
        private final TabSearchInputView view;

        SearchInputShowAnimationListener(TabSearchInputView view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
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
    private static class SearchInputHideAnimationListener implements Animation.AnimationListener {
        private final TabSearchInputView view;

        SearchInputHideAnimationListener(TabSearchInputView view) {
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
