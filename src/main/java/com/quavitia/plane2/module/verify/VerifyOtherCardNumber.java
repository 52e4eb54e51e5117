/*
 * Checks the number for card types other than the identity card: empty fails, more than 20
 * characters fails, then isValid allows only ASCII letters and digits.
 */
package com.quavitia.plane2.module.verify;

import android.text.TextUtils;

public class VerifyOtherCardNumber extends BaseVerity {

    protected String MSG_NULL = "请输入完整的证件号码";
    protected String MSG_FORMAT_ERROR = "该证件类型号码只能是字母和数字";
    protected String MSG_LEN_ERROR_TOO_LONG = "该证件类型号码长度不得大于20";


    @Override
    public boolean verify(String in) {
        if (TextUtils.isEmpty(in)) {
            msg = MSG_NULL;
            return false;
        }
        if (in.length() > 20) {
            msg = MSG_LEN_ERROR_TOO_LONG;
            return false;
        }
        boolean ret = isValid(in);
        if (!ret) {
            msg = MSG_FORMAT_ERROR;
        }
        return ret;
    }

    private boolean isValid(String in) {
        boolean ret = true;
        // Returns false at the first character outside the allowed set, e.g. at the hyphen in
        // "AB-12"; an all-valid string keeps ret true.
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            // Only ASCII letters and ASCII digits are allowed.
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {

            } else {
                return false;
            }
        }
        return ret;
    }
}
