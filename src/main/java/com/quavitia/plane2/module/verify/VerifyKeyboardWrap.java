/*
 * Runs a Verifiable on a string and, on failure, shows an alert with its result message. The
 * alert's single button returns focus to the input view and toggles the soft keyboard.
 */
package com.quavitia.plane2.module.verify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class VerifyKeyboardWrap {
    private Verifiable verify;

    public VerifyKeyboardWrap(Verifiable verify) {
        this.verify = verify;
    }

    public boolean verify(String target, final View targetView) {
        boolean ret = verify.verify(target);
        if (!ret) {
            AlertDialog dialog = new AlertDialog.Builder(targetView.getContext()).create();
            dialog.setMessage(verify.getResultMsg());
            dialog.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Focus is requested before the toggle so the keyboard opens for targetView.
                    targetView.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) targetView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            // show does not block, so verify returns false at once while the dialog is still on
            // screen.
            dialog.show();
        }
        return ret;
    }
}
