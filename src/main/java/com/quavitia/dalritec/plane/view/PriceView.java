/*
 * A horizontal pair of text labels showing a currency sign followed by a price. Callers can change
 * the shared colour, the size, the boldness, and whether the sign is visible. init builds both
 * labels in bold orange, and each setter changes only the label properties it names.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AppUtils;

public class PriceView extends LinearLayout {

    /**货币文字标签*/
    private TextView yenLabel;
    /**价格文字标签*/
    private TextView priceLabel;

    /**
     * 初始化
     * @param context
     */
    private void init(Context context) {
        this.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams yenLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Bottom gravity plus a 6dp bottom margin sit the smaller sign low beside the larger price
        // digits.
        yenLabelParams.bottomMargin = AppUtils.dp2px(context, 6);
        yenLabel = new TextView(context);
        yenLabel.setLayoutParams(yenLabelParams);
        yenLabel.setText("¥");
        yenLabel.setTextColor(0xFFF37709);
        yenLabel.setGravity(Gravity.BOTTOM);
        yenLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        yenLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        addView(yenLabel);

        LayoutParams priceLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        priceLabel = new TextView(context);
        priceLabel.setLayoutParams(priceLabelParams);
        priceLabel.setText("999");
        priceLabel.setTextColor(0xFFF37709);
        priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        priceLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        addView(priceLabel);
    }

    /**
     * 设置文字颜色
     * @param color
     */
    public void setColor(int color){
        yenLabel.setTextColor(color);
        priceLabel.setTextColor(color);
    }

    /**
     * 设置价格
     * @param price
     */
    public void setPrice(int price){
        // Shows the number in plain decimal form, with no grouping.
        priceLabel.setText(String.valueOf(price));
    }

    /**
     * 设置价格
     * @param price
     */
    public void setPrice(String price){
        priceLabel.setText(price);
    }

    /**
     * 设置价格字体大小
     * @param fontSize
     */
    public void setPriceSize(int fontSize){
        // The sign becomes two-thirds of the size using integer division. For example, 13 gives 4
        // × 2 = 8sp, and 17 gives 10sp.
        yenLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize / 3 * 2);
        priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    /**
     * 设置文字字体
     * @param isBold
     */
    public void setTextBold(boolean isBold){
        yenLabel.setTypeface(isBold ? Typeface.defaultFromStyle(Typeface.BOLD)
                : Typeface.defaultFromStyle(Typeface.NORMAL));
        priceLabel.setTypeface(isBold ? Typeface.defaultFromStyle(Typeface.BOLD)
                : Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * 是否显示货币图标
     * @param isShow
     */
    public void showIcon(boolean isShow){
        // GONE also removes the sign's space, so the price moves to the left edge.
        yenLabel.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PriceView(Context context) {
        super(context);
        init(context);
    }

}
