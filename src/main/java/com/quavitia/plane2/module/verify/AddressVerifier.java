/*
 * Checks a street address: null or empty input fails with the empty message, more than 255
 * characters fails with the too-long one, and anything else passes.
 */
package com.quavitia.plane2.module.verify;

import android.text.TextUtils;

public class AddressVerifier extends BaseVerifier
{
    protected String emptyMessage = "请填写街道地址";
    protected String tooLongMessage = "地址过长，请简化街道地址";

    @Override
    public boolean validate(String field)
    {
        boolean valid = false;
        if (TextUtils.isEmpty(field))
        {
            message = emptyMessage;
        }
        else if (field.length() > 255)
        {
            message = tooLongMessage;
        }
        else
        {
            valid = true;
        }
        return valid;
    }
}
