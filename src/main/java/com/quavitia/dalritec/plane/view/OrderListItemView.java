/*
 * Draws one order row of a list entirely onto the canvas, at fixed dp positions, instead of laying
 * out child views. The constructors call init, which converts every position to pixels and builds
 * one Paint per text item. setOrder copies values from an Order and its flight JSON into string
 * fields, looks up an optional local airline icon, sets the status colour, and schedules a redraw.
 * onDraw then paints those fields every frame. The field defaults below are drawn until setOrder
 * first succeeds.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.dalritec.plane.bean.Order;

import java.io.File;

import org.json.JSONObject;

import unnamed.AppUtils;

/**
 * 订单列表项
 */
public class OrderListItemView extends TextView {

    /**
     * Width and height are refreshed from getWidth/getHeight on every onDraw, so the
     * right-anchored price, status and arrow follow any size change.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * rightMargin is the gap from the right edge to the right-aligned amount and status.
     * iconMargin is the gap from the right edge to the left side of the arrow.
     */
    private int rightMargin;
    private int iconMargin;

    private Bitmap arrowIcon; //右侧箭头图标
    private int arrowIconHeight;
    private Paint orderNoPaint; //订单号画笔
    private Paint datePaint; //起飞日期画笔
    private Paint flightNoPaint; //航班编号画笔
    private Paint airlinePaint; //航空公司画笔
    private Paint departTimePaint;
    private Paint arriveTimePaint;
    private Paint departAirportPaint;
    private Paint arriveAirportPaint;
    private Paint yenPaint;
    private Paint pricePaint;
    private Paint statusPaint;
    private int priceY;
    private int statusY;
    /**
     * An assumed per-character width of the amount, used to place the yen sign left of it without
     * measuring the text.
     */
    private int charWidth;

    private Bitmap airlineIcon; //航空公司小图标
    private int iconX;
    private int iconY;

    /**
     * All Y coordinates in this class are text baselines, because drawText positions text by its
     * baseline.
     */
    private int orderNoX;
    private int orderNoY;
    private String orderNo = "订单号 1234567890";

    private int dateX;
    private int dateY;
    private String flightDate = "2013-4-25";

    private String flightNo = "CA1234";
    private String airline = "首都航空";
    private int flightNoX;
    private int airlineX;
    private int flightNoY;
    private int airlineY;

    private String departTime = "07:50";
    private String arriveTime = "10:10";
    private String departAirport = "北京首都机场T1";
    private String arriveAirport = "上海虹桥机场T2";
    private int timeX;
    private int airportX;
    private int departY;
    private int arriveY;

    private String amount = "999";
    private String status = "等待支付";
    private Context context;

    public OrderListItemView(Context context) {
        super(context);
        init(context);
    }

    public OrderListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        this.context = context;
        this.setBackgroundResource(R.drawable.listview_item_bg);

        // The arrow is decoded once per view, and its height is cached for vertical centring in
        // onDraw.
        arrowIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fl_arrow);
        arrowIconHeight = arrowIcon.getHeight();

        // The positions are fixed offsets from the top-left corner, scaled by density. The row
        // must therefore be tall enough for the lowest baseline, arriveY at 113dp.
        charWidth = AppUtils.dp2px(context, 10);
        orderNoX = AppUtils.dp2px(context, 5);
        orderNoY = AppUtils.dp2px(context, 28);;
        dateX = AppUtils.dp2px(context, 5);
        dateY = AppUtils.dp2px(context, 50);
        iconX = AppUtils.dp2px(context, 5);
        iconY = AppUtils.dp2px(context, 58);
        flightNoX = AppUtils.dp2px(context, 30);
        airlineX = AppUtils.dp2px(context, 100);
        flightNoY = AppUtils.dp2px(context, 73);
        airlineY = AppUtils.dp2px(context, 72);
        timeX = AppUtils.dp2px(context, 5);
        airportX = AppUtils.dp2px(context, 50);
        departY = AppUtils.dp2px(context, 94);
        arriveY = AppUtils.dp2px(context, 113);
        priceY = AppUtils.dp2px(context, 65);
        statusY = AppUtils.dp2px(context, 81);

        rightMargin = AppUtils.dp2px(context, 23);
        iconMargin = AppUtils.dp2px(context, 13);

        orderNoPaint = new Paint();
        orderNoPaint.setAntiAlias(true);
        orderNoPaint.setTextAlign(Paint.Align.LEFT);
        orderNoPaint.setTextSize(AppUtils.dp2px(context, 16));
        orderNoPaint.setColor(0xFF0B6AC4);

        datePaint = new Paint();
        datePaint.setAntiAlias(true);
        datePaint.setTextAlign(Paint.Align.LEFT);
        datePaint.setTextSize(AppUtils.dp2px(context, 15));
        datePaint.setColor(0xFF333333);

        flightNoPaint = new Paint();
        flightNoPaint.setAntiAlias(true);
        flightNoPaint.setTextAlign(Paint.Align.LEFT);
        flightNoPaint.setTextSize(AppUtils.dp2px(context, 15));
        flightNoPaint.setColor(0xFF666666);

        airlinePaint = new Paint();
        airlinePaint.setAntiAlias(true);
        airlinePaint.setTextAlign(Paint.Align.LEFT);
        airlinePaint.setTextSize(AppUtils.dp2px(context, 15));
        airlinePaint.setColor(0xFF666666);

        departTimePaint = new Paint();
        departTimePaint.setAntiAlias(true);
        departTimePaint.setTextAlign(Paint.Align.LEFT);
        departTimePaint.setTextSize(AppUtils.dp2px(context, 15));
        departTimePaint.setColor(0xFF666666);

        arriveTimePaint = new Paint();
        arriveTimePaint.setAntiAlias(true);
        arriveTimePaint.setTextAlign(Paint.Align.LEFT);
        arriveTimePaint.setTextSize(AppUtils.dp2px(context, 15));
        arriveTimePaint.setColor(0xFF666666);

        departAirportPaint = new Paint();
        departAirportPaint.setAntiAlias(true);
        departAirportPaint.setTextAlign(Paint.Align.LEFT);
        departAirportPaint.setTextSize(AppUtils.dp2px(context, 15));
        departAirportPaint.setColor(0xFF666666);

        arriveAirportPaint = new Paint();
        arriveAirportPaint.setAntiAlias(true);
        arriveAirportPaint.setTextAlign(Paint.Align.LEFT);
        arriveAirportPaint.setTextSize(AppUtils.dp2px(context, 15));
        arriveAirportPaint.setColor(0xFF666666);

        yenPaint = new Paint();
        yenPaint.setAntiAlias(true);
        yenPaint.setTextAlign(Paint.Align.RIGHT);
        yenPaint.setTextSize(AppUtils.dp2px(context, 9));
        yenPaint.setColor(0xFFF37709);

        pricePaint = new Paint();
        pricePaint.setAntiAlias(true);
        pricePaint.setTextAlign(Paint.Align.RIGHT);
        pricePaint.setTextSize(AppUtils.dp2px(context, 17));
        pricePaint.setTypeface(Typeface.DEFAULT_BOLD);
        pricePaint.setColor(0xFFF37709);

        statusPaint = new Paint();
        statusPaint.setAntiAlias(true);
        statusPaint.setTextAlign(Paint.Align.RIGHT);
        statusPaint.setTextSize(AppUtils.dp2px(context, 12));
        statusPaint.setColor(0xFF333333);
    }

    /**
     * Chooses the status colour by substring tests in a fixed order, and the first match wins. For
     * example, a status containing both "取消" and "退款" gets the "取消" colour. Text matching none of
     * them gets the same grey as init. It writes the statusPaint field, and the status string must
     * not be null because contains is called on it.
     */
    private void applyStatusColor(Order order, Paint paint) {
        if (order.getOrderstatus().contains("取消")) {
            statusPaint.setColor(0xFFFF3E03);
        }else if(order.getOrderstatus().contains("异常")){
            statusPaint.setColor(0xFFFF3E03);
        }else if(order.getOrderstatus().contains("等待支付")){
            statusPaint.setColor(0xFFFF7800);
        }else if(order.getOrderstatus().contains("支付成功")){
            statusPaint.setColor(0xFF1A9414);
        }else if(order.getOrderstatus().contains("等待出票")){
            statusPaint.setColor(0xFFFF3E03);
        }else if(order.getOrderstatus().contains("已出票")){
            statusPaint.setColor(0xFF1A9414);
        }else if(order.getOrderstatus().contains("退款")){
            statusPaint.setColor(0xFF000000);
        }else{
            statusPaint.setColor(0xFF333333);
        }
    }

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Lets TextView draw its background and own content first, so the custom text is painted
        // on top.
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();

        // 自绘制
        canvas.drawText(orderNo, orderNoX, orderNoY, orderNoPaint);
        canvas.drawText(flightDate, dateX, dateY, datePaint);

        // airlineIcon is non-null only when setOrder found a matching file that decoded.
        if (airlineIcon != null) {
            // 航空公司小图标
            canvas.drawBitmap(airlineIcon, iconX, iconY, null);
        }

        canvas.drawText(flightNo, flightNoX, flightNoY, flightNoPaint);
        canvas.drawText(airline, airlineX, airlineY, airlinePaint);
        // Departure and arrival share the time column timeX and the airport column airportX, on
        // rows departY and arriveY.
        canvas.drawText(departTime, timeX, departY, departTimePaint);
        canvas.drawText(arriveTime, timeX, arriveY, arriveTimePaint);
        canvas.drawText(departAirport, airportX, departY, departAirportPaint);
        canvas.drawText(arriveAirport, airportX, arriveY, arriveAirportPaint);

        // The yen sign is right-aligned at a point pushed left by the amount's length. For "999"
        // with charWidth 10dp, its right edge is at width − 23dp − 30dp, just left of the amount,
        // which ends at width − 23dp.
        canvas.drawText("¥", viewWidth - rightMargin - (amount.length() * charWidth), priceY, yenPaint);
        canvas.drawText(amount, viewWidth - rightMargin, priceY, pricePaint);
        canvas.drawText(status, viewWidth - rightMargin, statusY, statusPaint);


        if (arrowIcon != null) {
            // The arrow's left edge sits at width − 13dp. Its top is (height − iconHeight) / 2
            // using integer division, which centres it vertically.
            canvas.drawBitmap(arrowIcon, viewWidth - iconMargin, ((viewHeight - arrowIconHeight) / 2), null);
        }
    }

    /**
     * 设置显示信息
     */
    public void setOrder(Order order) {
        // A null order, or an order without flight JSON, leaves every earlier value in place. A
        // reused row then keeps showing its previous content.
        if (order != null) {
            // The Order is kept as the tag so click handlers can get it back through getTag.
            setTag(order);
            JSONObject flight = order.getFlight();
            if (flight != null) {
                orderNo = "订单号 " + order.getOrderid();
                flightDate = "起飞日期 " + order.getFlightDate();

                // Cleared before the lookup so a reused row does not keep the previous airline's
                // icon when no file matches.
                airlineIcon = null;
                File[] files = null;
                int airlineIconIdx = -1;

                String flightNoS = flight.optString("fn");
                // Needs more than two characters, and the first two are the file-name prefix. For
                // example, "CA1234" matches any icon file whose name starts with "CA".
                if (!AppUtils.isEmpty(flightNoS) && flightNoS.length() > 2) {
                    // 获取本地保存的小图标
                    File dir = new File(AppUtils.getIconsPath());
                    if (dir.isDirectory()) {
                        files = dir.listFiles();
                        // The loop keeps overwriting the index, so with several matches the last
                        // one in listFiles order is used.
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].getName().startsWith(flightNoS.substring(0, 2))) {
                                airlineIconIdx = i;
                            }
                        }
                    }

                    if (airlineIconIdx != -1) {
                        // decodeFile gives null for a file it cannot decode, and the row then
                        // shows no icon. A decoded image is scaled to a 16dp square.
                        Bitmap bitmap = BitmapFactory.decodeFile(files[airlineIconIdx].getAbsolutePath());
                        if (bitmap != null) {
                            airlineIcon = Bitmap.createScaledBitmap(bitmap, AppUtils.dp2px(context, 16),
                                    AppUtils.dp2px(context, 16), true);
                        }
                    }
                }

                flightNo = flightNoS;
                // optString yields an empty string for a missing key, so absent flight fields draw
                // as blank text.
                airline = flight.optString("coname");
                departTime = flight.optString("departtime");
                arriveTime = flight.optString("arrivetime");

                // The airport name and station are joined with no separator.
                departAirport = flight.optString("departairport") + flight.optString("departstation");
                arriveAirport = flight.optString("arriveairport") + flight.optString("arrivestation");

                // The length of this string sets the yen sign's x position in onDraw.
                amount = String.valueOf(order.getOrderamount());
                status = order.getOrderstatus();
                // Must run before the redraw so the new status appears in its matching colour.
                applyStatusColor(order,statusPaint);
                // postInvalidate only schedules the redraw and may be called from a non-UI thread.
                postInvalidate();
            }
        }
    }

}
