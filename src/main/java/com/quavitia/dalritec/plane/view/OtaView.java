/*
 * Draws a button-like row for one booking site's offer: its name on the left, and the price,
 * discount text and an arrow on the right. It also draws left, right and bottom border lines. init
 * sets up the paints and dp positions once. setOta stores the name, price and discount from a
 * FlightInfo and requests a redraw, and onDraw paints the current strings against the view's
 * current width and height.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.quavitia.dalritec.plane.R;

import unnamed.FlightInfo;
import unnamed.AppUtils;

public class OtaView extends Button {

    /** 宽*/
    private int viewWidth;
    /** 高*/
    private int viewHeight;
    /** 标签名称坐标x*/
    private int titleX;
    /** 标签名称坐标y*/
    private int titleY;
    /** 标签价格坐标y*/
    private int priceY;
    /** 标签状态坐标y*/
    private int statusY;
    /** 标签价格到右侧距离*/
    private int priceRightMargin;
    /** 小图标到右侧距离*/
    private int iconMargin;
    /** 每个字符宽*/
    private int charWidth;

    /**
     * The arrow bitmap is shared by every draw. Its cached height is used to centre it vertically.
     */
    private Bitmap arrowIcon; //小图标
    private int arrowIconHeight;
    private Paint titlePaint; //标签名称画笔
    private Paint symbolPaint; //货币符号画笔
    private Paint pricePaint; //标签价格画笔
    private Paint statusPaint; //标签状态画笔
    private Paint linePaint; //矩形边框画笔

    private String title = "示例订票站"; //标签名称
    private String price = "999"; //标签价格
    private String status = "9.9折"; //标签状态

    /**
     * OTA
     * @param context
     */
    public OtaView(Context context) {
        super(context);
        init(context);
    }

    public OtaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OtaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化
     * @param context
     */
    private void init(Context context) {
        this.setBackgroundResource(R.drawable.listview_item_bg);

        arrowIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fl_arrow);
        // The arrow is scaled to 10×13 raw pixels, not dp, so unlike the other positions its size
        // does not follow screen density.
        arrowIcon = Bitmap.createScaledBitmap(arrowIcon, 10, 13, true);
        arrowIconHeight = arrowIcon.getHeight();

        titleX = AppUtils.dp2px(context, 5);
        titleY = AppUtils.dp2px(context, 25);
        priceY = AppUtils.dp2px(context, 18);
        statusY = AppUtils.dp2px(context, 32);
        priceRightMargin = AppUtils.dp2px(context, 23);
        // iconMargin is the distance from the right edge to the arrow's left side.
        iconMargin = AppUtils.dp2px(context, 17);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setTextSize(AppUtils.dp2px(context, 13));
        titlePaint.setColor(0xFF666666);

        symbolPaint = new Paint();
        symbolPaint.setAntiAlias(true);
        symbolPaint.setTextAlign(Paint.Align.RIGHT);
        symbolPaint.setTextSize(AppUtils.dp2px(context, 8));
        symbolPaint.setColor(0xFFF37709);

        pricePaint = new Paint();
        pricePaint.setAntiAlias(true);
        pricePaint.setTextAlign(Paint.Align.RIGHT);
        pricePaint.setTextSize(AppUtils.dp2px(context, 13));
        pricePaint.setTypeface(Typeface.DEFAULT_BOLD);
        pricePaint.setColor(0xFFF37709);
        // An assumed width of one price character, used to place the currency symbol left of the
        // right-aligned price.
        charWidth = AppUtils.dp2px(context, 7.5f);

        statusPaint = new Paint();
        statusPaint.setAntiAlias(true);
        statusPaint.setTextAlign(Paint.Align.RIGHT);
        statusPaint.setTextSize(AppUtils.dp2px(context, 9));
        statusPaint.setColor(0xFF888888);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(0xFFC2C2C2);
    }

    /**
     * 绘制标签，价格，折扣，边框
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();

        // 自绘制
        canvas.drawText(title, titleX, titleY, titlePaint);

        // For price "999", the symbol's right edge is at width − 23dp − 3 × 7.5dp, just left of
        // the price, which ends at width − 23dp. The price must be non-null because its length is
        // read here.
        canvas.drawText("¥", viewWidth - priceRightMargin - (price.length() * charWidth), priceY, symbolPaint);
        canvas.drawText(price, viewWidth - priceRightMargin, priceY, pricePaint);

        // The status shares the price's right edge but sits lower, at baseline 32dp against 18dp.
        canvas.drawText(status, viewWidth - priceRightMargin, statusY, statusPaint);

        // 小图标
        canvas.drawBitmap(arrowIcon, viewWidth - iconMargin, ((viewHeight - arrowIconHeight) / 2), null);

        // 边框
        canvas.drawLine(0, 0, 0, viewHeight, linePaint);
        // Only the left, right and bottom edges are drawn; no top line is drawn.
        canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, linePaint);
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, linePaint);
    }

    /**
     * 设置信息
     * @param flightInfo
     */
    public void setOta(FlightInfo flightInfo){
        // A null FlightInfo leaves the previous values shown.
        if(flightInfo != null){
            // The FlightInfo is kept as the tag so a click handler can read it back.
            setTag(flightInfo);
            title = flightInfo.otaName;
            price = flightInfo.price;
            status = flightInfo.discount;
            postInvalidate();
        }
    }

}
