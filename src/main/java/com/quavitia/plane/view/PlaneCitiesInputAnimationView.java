/*
 * Paints two city slots, each with a small grey label above a larger coloured city name plus an
 * arrow bitmap. When the animation field holds a running TranslateAnimation, onDraw samples its X
 * offset into matrixValues and moves the left slot right and the right slot left by that amount
 * over a snapshot background. It swaps the depart and arrive strings once the offset passes half
 * of travelDistance, and keeps invalidating until the animation ends. At offset 0 each slot is
 * drawn in place. The width, button size and background setters provide the geometry the drawing
 * depends on.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.quavitia.core.util.AppUtils;
import com.quavitia.dalritec.plane.R;

public class PlaneCitiesInputAnimationView extends View
{

    private String depart = "北京";
    private String arrive = "上海";

    /**
     * The labels are never swapped in storage; onDraw exchanges them on screen only while
     * swapState holds.
     */
    final private String departLabel = "出发城市";
    final private String arriveLabel = "到达城市";

    private TranslateAnimation animation;

    private Transformation transformation = new Transformation();
    private float[] matrixValues = new float[9];

    private int width;
    private int buttonWidth;
    private int buttonHeight;

    /**
     * ARGB colour shared by both labels.
     */
    private int labelColor = 0xFF999999;
    private int departColor;
    private int arriveColor;
    private Paint labelPaint;
    private Paint departPaint;
    private Paint arrivePaint;

    private Bitmap bgBitmap;
    private Bitmap arrowBitmap;

    private int startX;
    private int travelDistance;
    private int textPadding;
    /**
     * Text baselines: labels at 25dp and city names at 60dp from the top, converted to pixels.
     */
    private int labelY;
    private int cityY;
    private int arrowY;
    private int arrowMargin;
    private int arrowHeight;

    private boolean swapped;

    public PlaneCitiesInputAnimationView(Context context)
    {
        super(context);
        init(context);
    }

    public PlaneCitiesInputAnimationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public PlaneCitiesInputAnimationView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        textPadding = AppUtils.dpToPx(context, 16.0f);
        labelY = AppUtils.dpToPx(context, 25.0f);
        cityY = AppUtils.dpToPx(context, 60.0f);
        arrowMargin = AppUtils.dpToPx(context, 24.0f);
        arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_select_icon_arrow);
        arrowHeight = arrowBitmap.getHeight();

        departColor = context.getResources().getColor(R.color.plane_depart_city);
        arriveColor = context.getResources().getColor(R.color.plane_arrive_city);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(AppUtils.dpToPx(context, 12.0f));
        labelPaint.setTextAlign(Paint.Align.LEFT);

        departPaint = new Paint();
        departPaint.setAntiAlias(true);
        departPaint.setColor(departColor);
        departPaint.setTextSize(AppUtils.dpToPx(context, 22.0f));
        departPaint.setTextAlign(Paint.Align.LEFT);

        arrivePaint = new Paint();
        arrivePaint.setAntiAlias(true);
        arrivePaint.setColor(arriveColor);
        arrivePaint.setTextSize(AppUtils.dpToPx(context, 22.0f));
        arrivePaint.setTextAlign(Paint.Align.LEFT);

    }

    private void resetOffsets()
    {
        startX = 0;
        travelDistance = width - buttonWidth;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        long currentAnimationTimeMillis = System.currentTimeMillis();
        boolean more = false;
        if (animation != null)
        {
            more = animation.getTransformation(currentAnimationTimeMillis, transformation);
        }

        if (more)
        {
            transformation.getMatrix().getValues(matrixValues);
        }

        // Uses the integer half of travelDistance; width 720 and buttonWidth 300 give 420, so the
        // swap happens once the offset exceeds 210.
        boolean swapState = matrixValues[Matrix.MTRANS_X] > (travelDistance / 2) ? true : false;

        // Once swapped, the left slot reads arrive, which now holds the old depart, so the moving
        // name stays the same city through the midpoint while its paint changes to the arrive
        // colour.
        if (!swapped && swapState)
        {
            // swap depart and arrive
            String tmp = depart;
            depart = arrive;
            arrive = tmp;
            swapped = true;
        }

        // draw background
        if (more)
        {
            canvas.drawBitmap(bgBitmap, startX + matrixValues[Matrix.MTRANS_X], 0, null);
        }

        // draw depart label
        canvas.drawText(swapState ? arriveLabel : departLabel, startX + textPadding + matrixValues[Matrix.MTRANS_X], labelY, labelPaint);

        // draw depart
        canvas.drawText(swapState ? arrive : depart, startX + textPadding + matrixValues[Matrix.MTRANS_X], cityY, swapState ? arrivePaint : departPaint);

        // draw arrow
        canvas.drawBitmap(arrowBitmap, buttonWidth - arrowMargin + matrixValues[Matrix.MTRANS_X], arrowY, null);

        // draw background
        if (more)
        {
            // The right slot starts at travelDistance and moves left as the offset grows, ending
            // where the left slot began.
            canvas.drawBitmap(bgBitmap, travelDistance - matrixValues[Matrix.MTRANS_X], 0, null);
        }

        // draw arrive label
        canvas.drawText(swapState ? departLabel : arriveLabel, travelDistance + textPadding - matrixValues[Matrix.MTRANS_X], labelY, labelPaint);

        // draw arrive
        canvas.drawText(swapState ? depart : arrive, travelDistance + textPadding - matrixValues[Matrix.MTRANS_X], cityY, swapState ? departPaint : arrivePaint);

        // draw arrow
        canvas.drawBitmap(arrowBitmap, width - arrowMargin - matrixValues[Matrix.MTRANS_X], arrowY, null);

        if (more)
        {
            invalidate();
        }
        else
        {
            // The last frame used the previous offset, so one extra redraw follows zeroing it to
            // paint the settled layout.
            if (animation != null)
            {
                invalidate();
            }
            animation = null;
            matrixValues[Matrix.MTRANS_X] = 0;
            swapped = false;
        }

    }

    public void setBgBitmap(Bitmap bitmap)
    {
        bgBitmap = bitmap;
    }

    public void setWidth(int width)
    {
        this.width = width;
        resetOffsets();
        invalidate();
    }

    public int getButtonWidth()
    {
        return buttonWidth;
    }

    public void setButtonWidth(int buttonWidth)
    {
        this.buttonWidth = buttonWidth;
        // Both width setters recompute travelDistance, so they can be called in either order.
        resetOffsets();
        invalidate();
    }

    public int getButtonHeight()
    {
        return buttonHeight;
    }

    public void setButtonHeight(int buttonHeight)
    {
        this.buttonHeight = buttonHeight;
        // Multiplying before dividing keeps the ratio: height 117 gives 81 and height 100
        // gives 69, before subtracting half the arrow height.
        arrowY = buttonHeight * 27 / 39 - arrowHeight / 2;
    }

    public String getDepart()
    {
        return depart;
    }

    public void setDepart(String depart)
    {
        this.depart = depart;
        invalidate();
    }

    public String getArrive()
    {
        return arrive;
    }

    public void setArrive(String arrive)
    {
        this.arrive = arrive;
        invalidate();
    }
}
