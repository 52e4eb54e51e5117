/*
 * A vertical index bar of 25 labels: three category marks followed by the letters, skipping I, O,
 * U and V. buildItems divides the height set at that time evenly into one TextView row per label;
 * the static setLayoutHeight and createItems let code outside the class set that height and then
 * build the rows. Touch down and move events map the finger's y to a row and report that row's
 * label, with the three category marks expanded to full names.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.TouchSelectLayoutListener;
import unnamed.TouchSelectListener;

public class CitiesTouchSelectView extends LinearLayout implements
        View.OnTouchListener {

    private static final String indexLabels[] = {
            "常",
            "热",
            "游",
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "J",
            "K",
            "L",
            "M",
            "N",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "W",
            "X",
            "Y",
            "Z"
    };

    private int height;
    private int itemHeight;
    private TouchSelectListener listener;

    public CitiesTouchSelectView(Context context) {
        super(context);
        init(context);
    }

    public CitiesTouchSelectView(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context);
    }

    public static int setLayoutHeight(CitiesTouchSelectView view, int height) {
        view.height = height;
        return height;
    }

    public static void createItems(CitiesTouchSelectView view, Context context) {
        view.buildItems(context);
    }

    private void init(Context context) {

        setOrientation(LinearLayout.VERTICAL);
        // The view is clickable so its own onTouchEvent accepts the down event; the move events
        // then keep arriving even though onTouch returns false.
        setClickable(true);
        setOnTouchListener(this);

        getViewTreeObserver().addOnGlobalLayoutListener(
                new TouchSelectLayoutListener(this, context));
    }

    private void buildItems(Context context) {

        // Integer division: a height of 1000 gives rows of 40 pixels, with any remainder left
        // blank at the bottom. If the height is still 0, itemHeight is 0, the float division in
        // onTouch yields Infinity, the cast gives Integer.MAX_VALUE, and the range check blocks
        // the callback.
        itemHeight = height / indexLabels.length;

        for (int i = 0; i < indexLabels.length; i++) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, itemHeight);

            TextView item = new TextView(context);
            item.setLayoutParams(layoutParams);
            item.setText(indexLabels[i]);
            item.setTextColor(Color.GRAY);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            item.setGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL);

            addView(item);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Touches at or beyond the top or left edge are ignored; a y below the last row
                // gives an index of 25 or more, which the next check filters out.
                if (event.getX() > 0 && event.getY() > 0) {

                    // For example, y = 130 with 40-pixel rows gives index 3, which is "A".
                    int index = (int) (event.getY() / itemHeight);

                    if (listener != null && index >= 0
                            && index < indexLabels.length) {

                        String label = indexLabels[index];

                        if ("常".equals(label)) {
                            label = "常用城市";
                        } else if ("热".equals(label)) {
                            label = "热门城市";
                        } else if ("游".equals(label)) {
                            label = "旅游城市";
                        }

                        listener.onTouchSelected(label);
                    }
                }
                break;
        }

        // Returning false leaves the event to the view's own touch handling instead of consuming
        // it here.
        return false;
    }

    public void setTouchSelectListener(TouchSelectListener listener) {
        this.listener = listener;
    }
}
