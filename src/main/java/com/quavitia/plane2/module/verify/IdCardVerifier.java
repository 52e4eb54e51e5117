/*
 * Checks a passenger's ID number by document type through the two-argument validate; the
 * one-argument form is not overridden and fails. Empty input and non-alphanumeric characters are
 * rejected first. Type "0" then needs 18 characters that IdCardValidator accepts, type "1" allows
 * up to 20 characters, and any other type allows up to 30.
 */
package com.quavitia.plane2.module.verify;

import com.quavitia.model.IdCardValidator;

public class IdCardVerifier extends BaseVerifier
{
    protected String emptyMessage = "乘机人证件号码不能为空";
    protected String invalidCharsMessage = "乘机人证件号码只能是字母和数字";
    protected String invalidNumberMessage = "乘机人证件号码有误，请重新输入";

    @Override
    public boolean validate(String contactType, String field)
    {
        boolean valid = false;
        if (field == null || field.length() <= 0)
        {
            message = emptyMessage;
        }
        else if (!field.matches("[0-9a-zA-Z]*"))
        {
            message = invalidCharsMessage;
        }
        else if (contactType.equals("0"))
        {
            // Example: type "0" with a 17-character number fails at the length check without
            // calling IdCardValidator.
            valid = validateIdCard(field);
        }
        else
        {
            valid = validateByType(contactType, field);
        }
        return valid;
    }

    public boolean validateIdCard(String field)
    {
        boolean valid = false;
        if (field.length() != 18)
        {
            message = invalidNumberMessage;
        }
        else
        {
            valid = new IdCardValidator().isValid(field);
            if (!valid)
            {
                message = invalidNumberMessage;
            }
        }
        return valid;
    }

    public boolean validateByType(String contactType, String field)
    {
        boolean valid = false;
        if (contactType.equals("1"))
        {
            if (field.length() > 20)
            {
                message = invalidNumberMessage;
            }
            else
            {
                valid = true;
            }
        }
        else
        {
            // Covers every type other than "0" and "1"; a 31-character value fails here.
            if (field.length() > 30)
            {
                message = invalidNumberMessage;
            }
            else
            {
                valid = true;
            }
        }
        return valid;
    }
}
