/*
 * Runs a Validator on a field and, on failure, shows an alert with the validator's error message.
 * The OK button returns focus to the given view and toggles the soft keyboard so the user can
 * correct the entry. validateWithDialog returns the result right away, without waiting for the
 * dialog to close.
 */
package com.quavitia.plane2.module.verify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ValidationDialog
{
    private Validator validator;

    public ValidationDialog(Validator validator)
    {
        this.validator = validator;
    }

    public boolean validateWithDialog(String field, final View view)
    {
        // getErrorMessage is read after validate, so the dialog shows the message from this call's
        // failure.
        boolean valid = validator.validate(field);
        if (!valid)
        {
            AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
            dialog.setMessage(validator.getErrorMessage());
            dialog.setButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    view.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            dialog.show();
        }
        return valid;
    }
}
