/*
 * A birthday row for a passenger form. Tapping opens a date picker that stores the choice as a
 * zero-padded year-month-day string, and isAvailable checks that string against age limits. Two
 * inputs arrive from outside: the certificate type through onTypeChanged, which shows the row only
 * for non-zero types, and the passenger type through onSelected, which picks the adult or child
 * rule. The reference date for the age cutoffs comes from setBirthDate, so it must be set before a
 * non-empty birthday is validated. isValidBirthday is also used by IdCardHolder.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.quavitia.plane2.utils.ParseUtils;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.ui.activity.dialog.SoftInputDatePickerDialog;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.CommonItemHolder;
import com.quavitia.dalritec.plane.R;

import java.util.Calendar;
import java.util.Date;

public class BirthdayHolder extends CommonItemHolder<String> implements PassengerTypeHolder.PassengerTypeListener, PassengerTypeHolder2.OnTypeSelectedListener {

    private Date birthDate;
    private int passengerType;

    @Override
    protected void initView() {
        this.mode = 1;
        rightIcon.setVisibility(View.GONE);
        titleLabel.setText("生日");
        contentLabel.setHint("请选择");

        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // Hidden until onTypeChanged reports a non-zero certificate type.
        getView().setVisibility(View.GONE);
    }

    @Override
    public void bindData(String data) {
        if (data != null) {
            contentLabel.setText(data);
        }
    }

    protected void showDatePicker() {
        // With nothing stored, the picker opens at the fallback date; any stored string must have
        // three dash-separated parts.
        String birth = getData();
        if (birth == null || birth.length() <= 0)
            birth = "1986-5-1";
        String[] dateArray = birth.split("-");
        int year = ParseUtils.parseInt(dateArray[0], 0);
        // DatePickerDialog months are zero-based, hence the minus one.
        int month = ParseUtils.parseInt(dateArray[1], 0) - 1;
        int day = ParseUtils.parseInt(dateArray[2], 0);

        //创建一个日期选择器对话框
        new SoftInputDatePickerDialog(AppContextUtils.getCurrentContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Pads month and day, e.g. month index 2 and day 7 become "-03-07", so stored
                // strings compare correctly as text.
                String result = year + "-";
                result = monthOfYear + 1 < 10 ? result + "0" : result;
                result = result + (monthOfYear + 1) + "-";
                result = dayOfMonth < 10 ? result + "0" : result;
                result = result + dayOfMonth;
                // Stores the string, which isAvailable later reads back through getData.
                setData(result);
            }
        }, year, month, day).show();
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    @Override
    public void onSelected(int type) {
        this.passengerType = type;
    }

    @Override
    public void onTypeChanged(int type) {
        // Type 0 hides the row; for that type IdCardHolder takes the birthday from the number
        // itself.
        if (type != 0) {
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isAvailable() {
        String birthday = getData();
        // validate returns true on failure, so this branch is the error case.
        if (validate(birthday)) {
            showErrorColor();
            return false;
        } else {
            showNormalColor();
            return true;
        }
    }

    /**
     * Returns true when the birthday is missing or outside the allowed range; each failure path
     * shows its own toast first.
     */
    public boolean validate(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            ToastUtils.makeToast("请选择出生日期").show();
            return true;
        } else if (!isValidBirthday(birthDate, birthday, passengerType)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the birthday passes, otherwise it toasts and returns false. A
     * birthday after the 2-year cutoff is refused for every type, type 0 must fall on or before
     * the 12-year cutoff, and type 1 strictly after it. The comparison is lexicographic on
     * strings, so it matches date order only when the birthday uses the same zero-padded layout as
     * DateUtils.formatDate.
     */
    public static boolean isValidBirthday(Date toDate, String birthday, int passengerType) {
        //获得日历
        Calendar now = DateUtils.getCalendar();

        //判断成人年龄
        now.setTime(toDate);
        // For example, a toDate on day D of year Y gives a 12-year line on day D of year Y-12 and
        // a 2-year line on day D of year Y-2.
        now.add(Calendar.YEAR, -12);
        String adultLine = DateUtils.formatDate(now.getTime());

        //判断婴儿年龄,2周岁以下不能选
        now.setTime(toDate);
        now.add(Calendar.YEAR, -2);
        String from = DateUtils.formatDate(now.getTime());
        // The 2-year check comes before the type checks, so it applies to every passenger type.
        if (birthday.compareTo(from) > 0) {
            ToastUtils.makeToast("年龄在2周岁以下，示例手机客户端不支持婴儿票购买").show();
        } else if (passengerType == 0 && birthday.compareTo(adultLine) > 0) {
            ToastUtils.makeToast("成人的出生年月必须在" + adultLine + "(含)之前").show();
        } else if (passengerType == 1 && birthday.compareTo(adultLine) <= 0) {
            ToastUtils.makeToast("儿童的出生年月必须在" + adultLine + "之后").show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * The red title marks the row that failed isAvailable.
     */
    public void showErrorColor() {
        titleLabel.setTextColor(AppContextUtils.getColor(R.color.plane_red_color));
    }

    public void showNormalColor() {
        titleLabel.setTextColor(AppContextUtils.getColor(R.color.plane_text_black_6));
    }

}
