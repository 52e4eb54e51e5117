package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field that can be typed in through the app's own keypad instead of the system keyboard:
 * while that is on, gaining focus runs the "show" task and losing it the "hide" task.
 */
public class SclEditText extends EditText {

    private boolean useCustomInputMethod;
    private Runnable showCustomInputMethod;
    private Runnable hideCustomInputMethod;

    public SclEditText(Context context) {
        super(context);
    }

    public SclEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseCustomInputMethod(boolean use) {
        useCustomInputMethod = use;
        setShowSoftInputOnFocus(!use);
    }

    public void setShowCustomInputMethod(Runnable task) {
        showCustomInputMethod = task;
    }

    public void setHideCustomInputMethod(Runnable task) {
        hideCustomInputMethod = task;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (useCustomInputMethod) {
            Runnable task = focused ? showCustomInputMethod : hideCustomInputMethod;
            if (task != null) {
                task.run();
            }
        }
    }

    @Override
    public boolean performClick() {
        if (useCustomInputMethod && showCustomInputMethod != null) {
            showCustomInputMethod.run();
        }
        return super.performClick();
    }
}
