/*
 * Checks an 18-character identity number: empty or null fails first, then any other length. Only
 * an 18-character string reaches IdCardValidator. All three failure messages share the same text.
 */
package com.quavitia.plane2.module.verify;

import android.text.TextUtils;

import com.quavitia.model.IdCardValidator;

public class VerifyIdentity extends BaseVerity {

    protected String MSG_NULL = "请输入正确的18位身份证号码";
    protected String MSG_FORMAT_ERROR = MSG_NULL;
    protected String MSG_LEN_ERROR = MSG_NULL;

    @Override
    public boolean verify(String in) {
        if (TextUtils.isEmpty(in)) {
            msg = MSG_NULL;
            return false;
        }
        if (in.length() != 18) {
            msg = MSG_LEN_ERROR;
            return false;
        }
        boolean valid = new IdCardValidator().isValid(in);
        if (!valid) {
            msg = MSG_FORMAT_ERROR;
        }
        return valid;
    }
}
