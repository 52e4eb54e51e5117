/*
 * Draws a ticket offer on a button by hand: a title at the left, a price with a currency sign and
 * a discount line stacked at the right, an arrow near the right edge, and border lines. init
 * builds every Paint, every offset and the scaled arrow once. setOta swaps the three strings and
 * asks for a redraw, and onDraw places everything from the current size on each pass. Until setOta
 * gets a ticket, the placeholder strings below are drawn.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.Button;

import com.quavitia.core.util.AppUtils;
import com.quavitia.model.plane.bean.PlaneTicketInfo;
import com.quavitia.dalritec.plane.R;

public class PlaneOtaButton extends Button {

    private Paint titlePaint;
    private Paint priceBoldPaint;
    private Paint discountPaint;
    private Paint currencyPaint;
    private Paint borderPaint;

    private int width;
    private int height;

    private int titleY;
    private int priceY;
    private int discountY;

    private String titleText = "简捷旅游网";
    private String priceText = "999";
    private String discountText = "9.9折";

    private int titleX;
    private int rightPadding;
    private int arrowPadding;
    private int currencyOffset;

    private Bitmap arrowBitmap;
    private int arrowHeight;

    public PlaneOtaButton(Context context) {
        super(context);
        init(context);
    }

    /**
     * A null ticket is ignored and the previous text stays. The ticket is also kept as the view's
     * tag, and postInvalidate allows this to be called off the UI thread.
     */
    public void setOta(PlaneTicketInfo ota) {
        if (ota != null) {
            setTag(ota);

            this.titleText = ota.otaCode;
            this.priceText = ota.price;
            this.discountText = ota.distance;

            postInvalidate();
        }
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.list_selector);

        this.arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_select_icon_arrow);
        // The scale is 10 by 13 raw pixels, not dp, so the arrow has that pixel size on every
        // density and arrowHeight is 13.
        this.arrowBitmap = Bitmap.createScaledBitmap(arrowBitmap, 10, 13, true);
        this.arrowHeight = arrowBitmap.getHeight();

        this.titleX = AppUtils.dpToPx(context, 5);

        this.titleY = AppUtils.dpToPx(context, 27);
        this.priceY = AppUtils.dpToPx(context, 18);
        this.discountY = AppUtils.dpToPx(context, 32);

        this.rightPadding = AppUtils.dpToPx(context, 23);
        this.arrowPadding = AppUtils.dpToPx(context, 17);

        this.titlePaint = new Paint();
        this.titlePaint.setAntiAlias(true);
        this.titlePaint.setTextAlign(Paint.Align.LEFT);
        this.titlePaint.setTextSize(AppUtils.dpToPx(context, 13));
        this.titlePaint.setColor(0xFF666666);

        this.currencyPaint = new Paint();
        this.currencyPaint.setAntiAlias(true);
        this.currencyPaint.setTextAlign(Paint.Align.RIGHT);
        this.currencyPaint.setTextSize(AppUtils.dpToPx(context, 8));
        this.currencyPaint.setColor(0xFFF37709);

        this.priceBoldPaint = new Paint();
        this.priceBoldPaint.setAntiAlias(true);
        this.priceBoldPaint.setTextAlign(Paint.Align.RIGHT);
        this.priceBoldPaint.setTextSize(AppUtils.dpToPx(context, 13));
        this.priceBoldPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.priceBoldPaint.setColor(0xFFF37709);
        // Used as a per-character estimate of the price's width instead of a measured width; see
        // the currency placement in onDraw.
        this.currencyOffset = AppUtils.dpToPx(context, 7.5f);

        this.discountPaint = new Paint();
        this.discountPaint.setAntiAlias(true);
        this.discountPaint.setTextAlign(Paint.Align.RIGHT);
        this.discountPaint.setTextSize(AppUtils.dpToPx(context, 9));
        this.discountPaint.setColor(0xFF888888);

        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(0xFFC2C2C2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Read on every draw, so a resize needs no extra handling.
        width = getWidth();
        height = getHeight();

        // title
        canvas.drawText(titleText, titleX, titleY, titlePaint);

        // currency
        canvas.drawText("¥", width - rightPadding - priceText.length() * currencyOffset, priceY, currencyPaint);

        // price
        canvas.drawText(priceText, width - rightPadding, priceY, priceBoldPaint);

        // discount
        canvas.drawText(discountText, width - rightPadding, discountY, discountPaint);

        // arrow
        canvas.drawBitmap(arrowBitmap, width - arrowPadding, (height - arrowHeight) / 2, null);

        // border
        canvas.drawLine(0, 0, 0, height, borderPaint);
        canvas.drawLine(width, 0, width, height, borderPaint);

        // With the two vertical lines this draws the left, right and bottom edges; no top edge is
        // drawn.
        canvas.drawLine(0, height, width, height, borderPaint);
    }
}
