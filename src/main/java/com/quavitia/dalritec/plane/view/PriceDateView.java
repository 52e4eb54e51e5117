/*
 * A horizontally scrolling strip of day cells, one per day from today to the end of the fourth
 * following month. init builds the cells and indexes them by their date string. updateQushiPrice
 * pushes prices from AppUtils' shared lists into the matching cells. updateSelector turns a
 * "yyyy-MM-dd" date into the same key, highlights that cell, and posts a scroll task. The static
 * accessors expose the container, selected date and scroll midpoint to the layout listener and to
 * the scroll task.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import unnamed.DateLowestPrice;
import unnamed.AppUtils;
import unnamed.ScrollToSelectedTask;
import unnamed.GlobalLayoutListener;

public class PriceDateView extends HorizontalScrollView {
    private LinearLayout container;
    /**
     * Keys look like "2013年3月23日", with no zero padding, and come from
     * PriceDateItemView.getDateString.
     */
    private HashMap<String, PriceDateItemView> itemsByDate = new HashMap<String, PriceDateItemView>();
    /**
     * After updateSelector, this holds the matched cell, or null when the date was not found.
     */
    public PriceDateItemView selectedItem = null;
    private String selectedDate;
    private int scrollMidX; //滑动的中点x坐标


    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        // 隐藏滚动效果
        this.setHorizontalFadingEdgeEnabled(false);
        this.setVerticalFadingEdgeEnabled(false);
        this.setScrollbarFadingEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);

        itemsByDate.clear();
        Calendar calendarMarked = Calendar.getInstance();

        // Builds one cell per day, starting with today's date.
        for (int i = 0; i < countDays(); i++) {
            DateLowestPrice dateLowestPrice = new DateLowestPrice();
            dateLowestPrice.year = calendarMarked.get(Calendar.YEAR);
            dateLowestPrice.month = calendarMarked.get(Calendar.MONTH) + 1;
            dateLowestPrice.day = calendarMarked.get(Calendar.DAY_OF_MONTH);
            dateLowestPrice.date = dateLowestPrice.month + "月" + dateLowestPrice.day + "日";
            // The calendar advances only after the values are read, so the first cell is today.
            calendarMarked.add(Calendar.DATE, 1);

            PriceDateItemView itemView = new PriceDateItemView(context);
            itemView.setQushiPrice(dateLowestPrice);
            // Each cell is 60dp wide, so the strip is 60dp times the number of days.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(context, 60), LayoutParams.MATCH_PARENT));
            container.addView(itemView);

            itemsByDate.put(itemView.getDateString(), itemView);
        }

        // Registered after all cells are added, so the listener sees the complete strip.
        getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
    }

    // 供布局监听与滚动定位任务访问的内部状态
    public static LinearLayout getContainer(PriceDateView view) {
        return view.container;
    }

    public static String getSelectedDate(PriceDateView view) {
        return view.selectedDate;
    }

    public static int getScrollMidX(PriceDateView view) {
        return view.scrollMidX;
    }

    /**
     * Stores the midpoint and returns the same value.
     */
    public static int setScrollMidX(PriceDateView view, int midX) {
        view.scrollMidX = midX;
        return midX;
    }

    /**
     * 计算天数
     *
     * @return
     */
    private int countDays() {
        // Example: on 25 April, the first month adds 30 − 25 + 1 = 6 days, today included. The
        // loop then adds 31 + 30 + 31 + 31, for 129 days in total.
        Calendar calendar = Calendar.getInstance();

        int days = 0;
        // first month
        days += (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar
                .get(Calendar.DAY_OF_MONTH)) + 1; /* 从截至日期的天数到月末的天数 */

        for (int i = 0; i < 4; i++) {
            calendar.add(Calendar.MONTH, 1);
            days += calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        return days;
    }

    /**
     * 监听事件
     */
    public void setItemClickListener(View.OnClickListener listener) {
        // Must be called after construction. The same listener is attached to every cell's button.
        for (int i = 0; i < container.getChildCount(); i++) {
            PriceDateItemView item = (PriceDateItemView) container.getChildAt(i);
            if (item != null) {
                item.setOnClickListener(listener);
            }
        }
    }

    /**
     * 更新趋势价格
     */
    public void updateQushiPrice(boolean isInt) {
        // isInt picks the reverse price list, otherwise the normal one. Both are shared static
        // lists in AppUtils.
        ArrayList<DateLowestPrice> tempPricesArray = isInt ? AppUtils.reverseQushiPrices : AppUtils.qushiPrices;

        if (tempPricesArray != null && tempPricesArray.size() > 0) {
            for (int i = 0; i < tempPricesArray.size(); i++) {
                DateLowestPrice price = tempPricesArray.get(i);
                // This key format matches getDateString. Prices for dates outside the strip find
                // no cell and are skipped.
                PriceDateItemView item = itemsByDate.get(price.year + "年"
                        + price.month + "月" + price.day + "日");
                if (item != null) {
                    item.updateQushiPrice(price.price);
                }
            }
        }
    }

    /**
     * 更新选择样式
     *
     * @param date 格式：2013-03-23
     */
    public void updateSelector(String date) {
        updateSelector(date, null);
    }

    public void updateSelector(String date, Runnable runnable) {
        // date must be non-null.
        String[] ds = date.split("-");
        // "2013-03-23" becomes "2013年3月23日". Input that does not split into three parts is used
        // as the key unchanged.
        selectedDate = (ds.length == 3) ? ds[0] + "年" + ds[1].replaceFirst("^0+(?=\\d)", "") + "月"
                + ds[2].replaceFirst("^0+(?=\\d)", "") + "日" : date;

        // selected
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every cell is first set to unselected, so at most one stays highlighted.
            selectedItem = (PriceDateItemView) container.getChildAt(i);

            if (selectedItem != null) {
                selectedItem.updateSelector(false);

            }
        }

        // If no cell has this date, nothing is highlighted, and neither the scroll task nor the
        // runnable is posted.
        selectedItem = itemsByDate.get(selectedDate);
        if (selectedItem != null) {
            selectedItem.updateSelector(true);

            // The scroll task is queued before the runnable, so on the UI thread it runs first,
            // after the current work finishes.
            post(new ScrollToSelectedTask(this));

            if (runnable != null) {
                post(runnable);
            }
        }
    }

    public PriceDateView(Context context) {
        super(context);
        init(context);
    }

    public PriceDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PriceDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

}
