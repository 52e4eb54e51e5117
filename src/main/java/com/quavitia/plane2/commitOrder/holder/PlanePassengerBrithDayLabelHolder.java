/*
 * A birthday row in the passenger form, hidden until a nonzero card type is chosen. Tapping it
 * opens a date picker seeded from the stored value, and the picker writes back a zero-padded
 * year-month-day string. Validation in refreshData checks the value against the trip date and
 * passenger type received through updateTripDate and updateType. The static helpValidateBirthday
 * is shared with the card-number row, which checks a birthday cut from an ID number. On failure
 * the title turns red and refreshData returns false.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.quavitia.apps.Tools;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.ui.activity.dialog.SoftInputDatePickerDialog;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.IWaningable;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerLabelHolder;
import com.quavitia.dalritec.plane.R;

import java.util.Calendar;
import java.util.Date;

public class PlanePassengerBrithDayLabelHolder extends PlanePassengerLabelHolder<String> implements
        PlanePassengerTypeLabelHolder.TypeChangeListener, PlanePassengerCardTypeLabelHolder.CardTypeChangeListener, IWaningable {

    /**
     * Must be set through updateTripDate before validation, because helpValidateBirthday passes it
     * to Calendar.setTime, which dereferences it.
     */
    private Date tripDate;
    /**
     * Passenger type from the type row: 0 is checked as an adult, 1 as a child, and any other
     * value only against the two-year limit.
     */
    private int type;

    @Override
    protected void initView() {

        level = 1;
        mRightIcon.setVisibility(View.GONE);
        mTitle.setText("生日");
        mContentLabel.setHint("请选择");
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectBirthdayDialog();
            }
        });
        getView().setVisibility(View.GONE);
    }

    @Override
    public void refreshView(String data) {
        if (data != null) {
            mContentLabel.setText(data);
        }
    }

    protected void showSelectBirthdayDialog() {

        String txt = getData();
        // With no birthday yet, the picker opens at a fixed seed date.
        if (txt == null || txt.length() <= 0) {
            txt = "1986-5-1";
        }
        // Expects three hyphen-separated parts. The month is lowered by one because
        // DatePickerDialog months start at 0.
        String[] ds = txt.split("-");
        int year = Tools.stringToInteger(ds[0]);
        int monthOfYear = Tools.stringToInteger(ds[1]) - 1;
        int dayOfMonth = Tools.stringToInteger(ds[2]);
        DatePickerDialog mDatePickerDialog = new SoftInputDatePickerDialog(UIUtils.getForegroundActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String date = "";
                date += year + "-";
                // Month and day are padded to two digits, so monthOfYear 0 and day 5 produce
                // "-01-05" after the year. The fixed width lets helpValidateBirthday compare dates
                // as strings.
                if (monthOfYear + 1 < 10) {
                    date += "0";
                }
                date += (monthOfYear + 1) + "-";
                if (dayOfMonth < 10) {
                    date += "0";
                }
                date += dayOfMonth;
                setData(date);
            }
        }, year, monthOfYear, dayOfMonth);

        //显示
        mDatePickerDialog.show();
    }

    public void updateTripDate(Date d) {
        tripDate = d;
    }

    @Override
    public void updateType(int t) {
        type = t;
    }

    @Override
    public void updateCardType(int type) {
        // For card type 0 the row is hidden; for that type the card-number row checks a birthday
        // taken from the number itself.
        if (type != 0) {
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public boolean refreshData() {
        // onFilter returns true when the value is rejected.
        if (onFilter(getData())){
            isWaning();
            return false;
        } else {
            reset();
            return true;
        }
    }

    @Override
    public boolean onFilter(String data) {
        // Empty input is rejected with its own message; helpValidateBirthday shows its own message
        // for each of its rejections.
        if (TextUtils.isEmpty(data)) {
            ToastUtils.makeToast("请选择出生日期").show();
            return true;
        } else if (helpValidateBirthday(tripDate,data,type)) {
            return false;
        }
        return true;
    }

    /**
     * 验证生日
     *
     * @param birthday 生日
     */
    public static boolean helpValidateBirthday(Date tripDate, String birthday, int type) {

        // Both limits are the trip date moved back 12 and 2 years in the East-8 calendar,
        // formatted by DateUtils.formatDate and compared with the birthday as strings. That
        // comparison orders dates correctly only when both strings share one fixed-width format.
        Calendar calendar = DateUtils.getEast8Calendar();
        calendar.setTime(tripDate);
        calendar.add(Calendar.YEAR, -12);
        String tripBefore12Str = DateUtils.formatDate(calendar.getTime());

        calendar.setTime(tripDate);
        calendar.add(Calendar.YEAR, -2);
        String tripBefore2Str = DateUtils.formatDate(calendar.getTime());
        // A birthday later than the 2-year limit is rejected for every type. For type 0 the
        // birthday must be on or before the 12-year limit; for type 1 it must be strictly after
        // it. Example: a birthday 11 years before the trip passes for type 1 and fails for type 0.
        if (birthday.compareTo(tripBefore2Str) > 0) {
            ToastUtils.makeToast("年龄在2周岁以下，酷讯手机客户端不支持婴儿票购买").show();
            return false;
        } else if (type == 0) {
            if (birthday.compareTo(tripBefore12Str) > 0) {
                ToastUtils.makeToast("成人的出生年月必须在" + tripBefore12Str + "(含)之前").show();
                return false;
            }
        } else if (type == 1) {
            if (birthday.compareTo(tripBefore12Str) <= 0) {
                ToastUtils.makeToast("儿童的出生年月必须在" + tripBefore12Str + "之后").show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void isWaning() {
        mTitle.setTextColor(UIUtils.getColor(R.color.plane_red_color));
    }

    @Override
    public void reset() {
        mTitle.setTextColor(UIUtils.getColor(R.color.plane_text_black_6));
    }
}
