/*
 * Checks a street address: null or empty fails with MSG_NULL, and more than 255 characters fails
 * as too long (256 fails, 255 passes).
 */
package com.quavitia.plane2.module.verify;

import android.text.TextUtils;

public class VerifyAddress extends BaseVerity {

    protected String MSG_NULL = "请填写街道地址";
    protected String MSG_LEN_ERROR_TOO_LONG = "地址过长，请简化街道地址";


    @Override
    public boolean verify(String in) {
        boolean ret = false;
        if (TextUtils.isEmpty(in)) {
            msg = MSG_NULL;
        } else if (in.length() > 255) {
            msg = MSG_LEN_ERROR_TOO_LONG;
        } else {
            ret = true;
        }
        return ret;
    }
}
