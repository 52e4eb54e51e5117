/*
 * Accepts a contact mobile number only when it is exactly 11 digits starting with 1, such as
 * 12345678901; null or empty input gets its own message.
 */
package com.quavitia.plane2.module.verify;

public class PhoneVerifier extends BaseVerifier
{
    protected String emptyMessage = "联系人手机号码不能为空";
    protected String invalidMessage = "手机号码有误,请核实后重新输入";

    @Override
    public boolean validate(String field)
    {
        boolean valid = false;
        if (field == null || field.length() <= 0)
        {
            message = emptyMessage;
        }
        else if (!field.matches("1[0-9]{10}"))
        {
            message = invalidMessage;
        }
        else
        {
            valid = true;
        }
        return valid;
    }
}
