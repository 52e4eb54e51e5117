/*
 * Builds a keypad in code: one horizontal row per entry of KEYS, one equal-width Button per label.
 * Every button reports its label text to the listener. Buttons are made only in the constructor,
 * so later changes go through setShowX and setInputListener.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Number pad for ID card numbers: digits 0-9, "X" (shown only after setShowX(true)) and "<" to
 * delete. Each key press is passed to the KeyInputListener as its label.
 */
public class PlaneInputMethodView extends LinearLayout {

    public interface KeyInputListener {
        void onKeyInput(String key);
    }

    /**
     * Rows run top to bottom. The labels are also the strings sent to the listener, so changing a
     * label changes the key that is input.
     */
    private static final String[][] KEYS = {
            {"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"X", "0", "<"}};

    private KeyInputListener inputListener;
    private Button xKey;

    public PlaneInputMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // One shared handler serves every key. If no listener has been set, clicks are dropped.
        OnClickListener keyClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputListener != null) {
                    inputListener.onKeyInput(((Button) v).getText().toString());
                }
            }
        };
        for (String[] row : KEYS) {
            LinearLayout rowView = new LinearLayout(context);
            rowView.setOrientation(HORIZONTAL);
            for (String key : row) {
                Button button = new Button(context);
                button.setText(key);
                button.setOnClickListener(keyClick);
                // A width of 0 with weight 1 splits each row's width equally among its three
                // buttons.
                rowView.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                if ("X".equals(key)) {
                    xKey = button;
                }
            }
            addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // INVISIBLE rather than GONE keeps the X slot in the row, so 0 and < stay in the same
        // place whether X is shown or not.
        setShowX(false);
    }

    public void setInputListener(KeyInputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setShowX(boolean showX) {
        xKey.setVisibility(showX ? View.VISIBLE : View.INVISIBLE);
    }
}
