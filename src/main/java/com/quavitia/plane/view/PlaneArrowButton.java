/*
 * Draws an arrow bitmap to the right of the button's text, and lets plain strings carry HTML
 * markup that is rendered as styled text.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.Button;

import com.quavitia.core.util.AppUtils;
import com.quavitia.dalritec.plane.R;

public class PlaneArrowButton extends Button
{

    public PlaneArrowButton(Context context)
    {
        super(context);
        initAttributes(context, null);
    }

    public PlaneArrowButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public PlaneArrowButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs)
    {
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int padding = AppUtils.dpToPx(getContext(), 10.0f);
        Bitmap arrow = BitmapFactory.decodeResource(getResources(), R.drawable.plane_icon_button_icon);
        // The x position treats each character as textSize wide and assumes the text is centred,
        // so (width + length*textSize)/2 is the text's right edge. For example, width 300 with 4
        // characters at 40px gives 230, and the 10dp padding is added to that. The y position
        // centres the bitmap vertically.
        canvas.drawBitmap(arrow, padding + (getWidth() + getText().length() * getTextSize()) / 2, (getHeight() - arrow.getHeight()) / 2, null);
    }
    public void setText(String str)
    {
        setText(Html.fromHtml(str));
    }
}
