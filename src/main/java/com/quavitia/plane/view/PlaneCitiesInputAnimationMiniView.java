/*
 * Paints the two city slots of a small swap control and animates them trading places.
 * playSwapAnimation builds a 400 ms TranslateAnimation from startX to travelDistance. Each onDraw
 * samples the current X offset into matrixValues, moves the left slot's snapshot, text and arrow
 * right by it and the right slot's left by it, and swaps the strings once past halfway. It keeps
 * invalidating until the animation ends. setWidth, setButtonWidth, setButtonHeight and setBgBitmap
 * supply the geometry and background the drawing uses, so they must be set before a swap is
 * played.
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
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.quavitia.core.util.AppUtils;
import com.quavitia.dalritec.plane.R;

public class PlaneCitiesInputAnimationMiniView extends View
{

    private String depart = "不限";
    private String arrive = "不限";

    private TranslateAnimation animation;

    /**
     * Reused every frame. matrixValues[MTRANS_X] holds the current slide offset and keeps its last
     * value until the end of an animation resets it to 0.
     */
    private Transformation transformation = new Transformation();
    private float[] matrixValues = new float[9];

    private int width;
    private int buttonWidth;
    private int buttonHeight;

    private int departColor;
    private int arriveColor;
    private int defaultColor;
    private Paint departPaint;
    private Paint arrivePaint;
    private Paint defaultPaint;

    private Bitmap bgBitmap;
    private Bitmap arrowBitmap;

    private int startX;
    /**
     * Distance between the two slot origins, width minus buttonWidth; for example, width 720 and
     * buttonWidth 300 give 420.
     */
    private int travelDistance;
    private int textPadding;
    private int textY;
    private int arrowY;
    private int arrowMargin;
    private int arrowHeight;

    /**
     * Lets the string swap in onDraw happen once per animation; it is cleared when an animation
     * ends or a new one is played.
     */
    private boolean swapped;

    public PlaneCitiesInputAnimationMiniView(Context context)
    {
        super(context);
        init(context);
    }

    public PlaneCitiesInputAnimationMiniView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public PlaneCitiesInputAnimationMiniView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        textPadding = AppUtils.dpToPx(context, 16.0f);
        textY = AppUtils.dpToPx(context, 25.5f);
        arrowMargin = AppUtils.dpToPx(context, 24.0f);
        arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_select_icon_arrow);
        arrowHeight = arrowBitmap.getHeight();

        departColor = context.getResources().getColor(R.color.plane_depart_city);
        arriveColor = context.getResources().getColor(R.color.plane_arrive_city);
        defaultColor = context.getResources().getColor(R.color.plane_defalut_city);
        departPaint = new Paint();
        departPaint.setAntiAlias(true);
        departPaint.setColor(departColor);
        departPaint.setTextSize(AppUtils.dpToPx(context, 18.0f));
        departPaint.setTextAlign(Paint.Align.LEFT);

        arrivePaint = new Paint();
        arrivePaint.setAntiAlias(true);
        arrivePaint.setColor(arriveColor);
        arrivePaint.setTextSize(AppUtils.dpToPx(context, 18.0f));
        arrivePaint.setTextAlign(Paint.Align.LEFT);

        defaultPaint = new Paint();
        defaultPaint.setAntiAlias(true);
        defaultPaint.setColor(defaultColor);
        defaultPaint.setTextSize(AppUtils.dpToPx(context, 18.0f));
        defaultPaint.setTextAlign(Paint.Align.LEFT);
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
            // Returns true while the animation runs. With START_ON_FIRST_FRAME the first call
            // fixes the start time, and the listener's start and end callbacks fire from these
            // calls.
            more = animation.getTransformation(currentAnimationTimeMillis, transformation);
        }

        if (more)
        {
            transformation.getMatrix().getValues(matrixValues);
        }

        // Uses the integer half of travelDistance; with 420, the strings swap on the first frame
        // whose offset exceeds 210.
        boolean swapState = matrixValues[Matrix.MTRANS_X] > (travelDistance / 2) ? true : false;

        // After the swap the left slot draws arrive, which now holds the old depart, so the moving
        // text shows the same city across the midpoint while its paint switches colour.
        if (!swapped && swapState)
        {
            // swap depart and arrive
            String tmp = depart;
            depart = arrive;
            arrive = tmp;
            swapped = true;
        }

        // When the left slot's current string equals the placeholder, it is drawn with
        // defaultPaint instead of a city colour; this test runs after any midpoint swap.
        if (depart.equals("出发城市"))
        {

            // draw background
            if (more)
            {
                // The snapshot background is drawn only while animating; at rest nothing is
                // painted under the text here.
                canvas.drawBitmap(bgBitmap, startX + matrixValues[Matrix.MTRANS_X], 0, null);
            }

            // draw depart
            canvas.drawText(swapState ? arrive : depart, startX + textPadding + matrixValues[Matrix.MTRANS_X], textY, defaultPaint);

            // draw arrow
            canvas.drawBitmap(arrowBitmap, buttonWidth - arrowMargin + matrixValues[Matrix.MTRANS_X], arrowY, null);

        }
        else
        {

            // draw background
            if (more)
            {
                canvas.drawBitmap(bgBitmap, startX + matrixValues[Matrix.MTRANS_X], 0, null);
            }

            // draw depart
            canvas.drawText(swapState ? arrive : depart, startX + textPadding + matrixValues[Matrix.MTRANS_X], textY, swapState ? arrivePaint : departPaint);

            // draw arrow
            canvas.drawBitmap(arrowBitmap, buttonWidth - arrowMargin + matrixValues[Matrix.MTRANS_X], arrowY, null);
        }

        if (arrive.equals("到达城市"))
        {
            // draw background
            if (more)
            {
                // The right slot starts at travelDistance and moves left by the same offset, so
                // the two slots end in each other's places.
                canvas.drawBitmap(bgBitmap, travelDistance - matrixValues[Matrix.MTRANS_X], 0, null);
            }

            // draw arrive
            canvas.drawText(swapState ? depart : arrive, travelDistance + textPadding - matrixValues[Matrix.MTRANS_X], textY, defaultPaint);

            // draw arrow
            canvas.drawBitmap(arrowBitmap, width - arrowMargin - matrixValues[Matrix.MTRANS_X], arrowY, null);
        }
        else
        {
            // draw background
            if (more)
            {
                canvas.drawBitmap(bgBitmap, travelDistance - matrixValues[Matrix.MTRANS_X], 0, null);
            }

            // draw arrive
            canvas.drawText(swapState ? depart : arrive, travelDistance + textPadding - matrixValues[Matrix.MTRANS_X], textY, swapState ? departPaint : arrivePaint);

            // draw arrow
            canvas.drawBitmap(arrowBitmap, width - arrowMargin - matrixValues[Matrix.MTRANS_X], arrowY, null);
        }

        if (more)
        {
            invalidate();
        }
        else
        {
            // The frame just drawn used the offset left from the previous frame, so one more
            // redraw follows the reset to 0 to paint the settled layout.
            if (animation != null)
            {
                invalidate();
            }
            animation = null;
            matrixValues[Matrix.MTRANS_X] = 0;
            swapped = false;
        }

    }

    public void playSwapAnimation(Animation.AnimationListener listener)
    {
        // From and to are absolute pixel offsets (startX to travelDistance), so the sizes passed
        // to initialize do not scale them.
        animation = new TranslateAnimation(startX, travelDistance, 0, 0);
        animation.initialize(buttonWidth, buttonHeight, width, buttonHeight);
        animation.setDuration(400);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(listener);
        animation.setStartTime(Animation.START_ON_FIRST_FRAME);
        swapped = false;
        invalidate();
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
        // Centres the arrow at 20/39 of the button height, computed in double and truncated to
        // int; for example, height 117 gives 60 before half the arrow height is subtracted.
        arrowY = (int) ((double) buttonHeight / 39d * 20d - arrowHeight / 2);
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
