/*
 * Builds a keypad in code: twelve buttons laid out three to a row, each reporting its key to one
 * InputListener, with the delete key reporting as a delete instead of as text.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import unnamed.InputListener;

/** The keypad for ID card numbers: the digits, X and delete, in four rows of three. */
public class CustomInputMethodView extends LinearLayout {

    /**
     * Order sets the layout: indexes 0 to 2 form the top row, so X, 0 and delete make the bottom
     * row.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "X", "0", "删除"};

    private InputListener inputListener;

    public CustomInputMethodView(Context context) {
        super(context);
        init(context);
    }

    public CustomInputMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(0xffd2d5db);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A new row starts at indexes 0, 3, 6 and 9, so row is set before the first button is
            // added and four rows result.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final String key = KEYS[i];
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after the keys are
                    // built; clicks before that are ignored.
                    if (inputListener == null) {
                        return;
                    }
                    if ("删除".equals(key)) {
                        inputListener.onDelete();
                    } else {
                        inputListener.onInput(key);
                    }
                }
            });
            // Width 0 with weight 1 gives the three buttons of a row equal widths.
            row.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }
}
