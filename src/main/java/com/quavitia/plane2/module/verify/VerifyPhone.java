/*
 * Checks a contact phone number: null or empty input, or anything not a 1 followed by exactly ten
 * digits, fails and leaves the matching message in msg.
 */
package com.quavitia.plane2.module.verify;

/**
 * 联系人手机验证
 */
public class VerifyPhone extends BaseVerity {

    protected String MSG_NULL = "联系人手机号码不能为空";
    protected String MSG_ERROR_FORMAT = "手机号码有误,请核实后重新输入";

    @Override
    public boolean verify(String target) {

        boolean verifyRes = false;
        if (target == null || target.length() <= 0) {
            msg = MSG_NULL;
        } else if (!target.matches("1[0-9]{10}")) {
            msg = MSG_ERROR_FORMAT;
        } else {
            verifyRes = true;
        }
        return verifyRes;
    }
}
