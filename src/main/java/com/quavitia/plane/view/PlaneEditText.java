package com.quavitia.plane.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Text field that can take its input from the app's own keypad (PlaneInputMethodView) instead of
 * the system keyboard. While the custom keypad is in use, a touch or focus runs the show task and
 * keeps the system keyboard closed; losing focus runs the hide task. Keys arrive through input and
 * deleteLast.
 */
public class PlaneEditText extends EditText {

	private boolean useCustomInputMethod;
	private Runnable showCustomInputMethod;
	private Runnable hideCustomInputMethod;

	public PlaneEditText(Context context) {
		super(context);
	}

	public PlaneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShowCustomInputMethod(Runnable task) {
		showCustomInputMethod = task;
	}

	public void setHideCustomInputMethod(Runnable task) {
		hideCustomInputMethod = task;
	}

	public void setUseCustomInputMethod(boolean use) {
		useCustomInputMethod = use;
		setShowSoftInputOnFocus(!use);
	}

	public boolean isUseCustomInputMethod() {
		return useCustomInputMethod;
	}

	/** Appends a key at the cursor. */
	public void input(String key) {
		Editable text = getText();
		int start = Math.max(getSelectionStart(), 0);
		int end = Math.max(getSelectionEnd(), 0);
		text.replace(Math.min(start, end), Math.max(start, end), key);
	}

	/** Deletes the character before the cursor, or the selection. */
	public void deleteLast() {
		Editable text = getText();
		int start = Math.max(getSelectionStart(), 0);
		int end = Math.max(getSelectionEnd(), 0);
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
		} else if (start > 0) {
			text.delete(start - 1, start);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (useCustomInputMethod) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				requestFocus();
				hideSystemInput();
				if (showCustomInputMethod != null) {
					showCustomInputMethod.run();
				}
			}
			super.onTouchEvent(event);
			hideSystemInput();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (useCustomInputMethod) {
			if (focused) {
				hideSystemInput();
				if (showCustomInputMethod != null) {
					showCustomInputMethod.run();
				}
			} else if (hideCustomInputMethod != null) {
				hideCustomInputMethod.run();
			}
		}
	}

	private void hideSystemInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}
