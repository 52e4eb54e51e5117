/*
 * Shows one day cell of a date strip: a small date-and-weekday label with a PriceView below it,
 * and a transparent full-size button on top that takes clicks. setQushiPrice fills the cell from a
 * DateLowestPrice and stores it as the button's tag. updateQushiPrice refreshes only the price,
 * and updateSelector switches between the normal and selected background and price colour.
 * getDateString produces the lookup key that PriceDateView uses for this cell.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;

import java.util.Calendar;

import unnamed.DateLowestPrice;
import unnamed.AppUtils;

public class PriceDateItemView extends RelativeLayout {
    private PriceView priceView;
    private TextView dateLabel;
    private Button bookButton;

    private int year;
    private String dateText = "3月23日"; //时间
    /**
     * Built from the default date when the view is created, and rebuilt in setQushiPrice.
     */
    private String dateLabelText = dateText + " 周日"; //时间标签
    private String priceText = "搜索"; //价格
    private boolean selected;
    /**
     * Only stored and returned here, for whichever code positions the scroll.
     */
    private int midX; //滑动

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        // 背景
        setBackgroundResource(R.drawable.pricedate_bg);

        // The label is 20dp tall at 3dp from the top, and the price starts 17dp from the top, both
        // centred horizontally.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                AppUtils.dp2px(context, 20));
        params.topMargin = AppUtils.dp2px(context, 3);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        dateLabel = new TextView(context);
        dateLabel.setLayoutParams(params);
        dateLabel.setTextColor(0xFF666666);
        dateLabel.setText(dateLabelText);
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        addView(dateLabel);

        LayoutParams pParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        pParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pParams.topMargin = AppUtils.dp2px(context, 17);
        priceView = new PriceView(context);
        priceView.setLayoutParams(pParams);
        priceView.setPrice(priceText);
        priceView.setTextBold(false);
        priceView.setPriceSize(13);
        addView(priceView);

        // The button is added last and fills the cell, so it lies above the label and price and
        // receives the touches.
        LayoutParams bParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        bookButton = new Button(context);
        bookButton.setLayoutParams(bParams);
        bookButton.setBackgroundResource(R.drawable.transparent_bg);
        addView(bookButton);

    }

    /**
     * 获得日期
     *
     * @return
     */
    public String getDateString() {
        // With year 2013 and dateText "3月23日", this returns "2013年3月23日". PriceDateView builds its
        // map keys in this same format, so the two must stay in step.
        return year + "年" + dateText;
    }

    public int getScrollMidX() {
        return midX;
    }

    public void setScrollMidX(int midX) {
        this.midX = midX;
    }

    /**
     * 点击监听
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Overridden so the listener goes to the covering button, which is what actually gets
        // clicked. The view passed to the listener is that button, whose tag is the
        // DateLowestPrice.
        bookButton.setOnClickListener(listener);
    }

    /**
     * 设置趋势下最低价
     *
     * @param datePrice
     */
    public void setQushiPrice(DateLowestPrice datePrice) {
        if (datePrice != null) {
            bookButton.setTag(datePrice);
            year = datePrice.year;
            dateText = datePrice.date;

            Calendar calendar = Calendar.getInstance();
            // Calendar months start at 0, while DateLowestPrice.month starts at 1.
            calendar.set(datePrice.year,
                    datePrice.month - 1 /* Jan == 0 */,
                    datePrice.day);
            String dayOfWeek = AppUtils.getWeekString(calendar
                    .get(Calendar.DAY_OF_WEEK));

            dateLabelText = dateText + " " + dayOfWeek;
            // This call is also what pushes the new dateLabelText into the label.
            updateQushiPrice(datePrice.price);
        }
    }

    /**
     * 更新趋势价格
     *
     * @param price
     */
    public void updateQushiPrice(String price) {
        // A null or empty price shows the fallback text "搜索" and hides the currency sign.
        boolean hasns = !AppUtils.isEmpty(price);

        priceText = hasns ? price : "搜索";

        dateLabel.setText(dateLabelText);

        priceView.setPrice(priceText);
        priceView.showIcon(hasns);
    }

    /**
     * 显示选择样式
     */
    public void updateSelector(boolean show) {
        selected = show;

        setBackgroundResource(selected ? R.drawable.pricedate_bg_sele
                : R.drawable.pricedate_bg);

        // Selected cells show the price in orange, and unselected cells in grey.
        priceView.setColor(show ? 0xFFF37709 : 0xFF666666);
    }

    public PriceDateItemView(Context context) {
        super(context);
        init(context);
    }

    public PriceDateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PriceDateItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

}
