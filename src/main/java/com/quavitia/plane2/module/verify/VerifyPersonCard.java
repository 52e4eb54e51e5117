/*
 * Checks a passenger document number against its card type through the two-argument verify. The
 * number must be non-empty and contain only ASCII letters and digits. Then checkPCard or checkCard
 * applies the rule for that type and sets msg on failure.
 */
package com.quavitia.plane2.module.verify;

import com.quavitia.model.IdCardValidator;

public class VerifyPersonCard extends BaseVerity {
    protected String MSG_NULL = "乘机人证件号码不能为空";
    protected String MSG_ERROR_NUMBER_SPECIAL_CHAR = "乘机人证件号码只能是字母和数字";
    protected String MSG_ERROR_NUMBER_ERROR = "乘机人证件号码有误，请重新输入";

    /**
     * verify(String) keeps the base behaviour and returns false. When cardType is "0", the number goes
     * to the 18-character ID check, and otherwise only its length is checked. cardType must be non-null.
     */
    @Override
    public boolean verify(String cardType, String number) {
        boolean ret = false;

        if (number != null && number.length() > 0) {
            // Full match, so a single space or hyphen fails the whole number.
            if (!number.matches("[0-9a-zA-Z]*")) {
                msg = MSG_ERROR_NUMBER_SPECIAL_CHAR;
            } else {
                if (cardType.equals("0")) {
                    ret = checkPCard(number);
                } else {
                    ret = checkCard(cardType, number);
                }
            }
        } else {
            msg = MSG_NULL;

        }
        return ret;
    }

    /**
     * Checks length 18 first, so IdCardValidator only sees 18-character numbers; both failures
     * share one message.
     */
    public boolean checkPCard(String number) {
        if (number.length() != 18) {
            msg = MSG_ERROR_NUMBER_ERROR;
            return false;
        }
        boolean valid = new IdCardValidator().isValid(number);
        if (!valid) {
            msg = MSG_ERROR_NUMBER_ERROR;
        }
        return valid;
    }

    public boolean checkCard(String cardType, String number) {
        // Type "1" allows up to 20 characters and any other type up to 30, with no minimum; 21
        // characters fail for "1" but pass for "2".
        int length = 30;
        boolean ret = false;
        if (cardType.equals("1")) {//最长20位
            length = 20;
        }
        if (number.length() > length) {
            msg = MSG_ERROR_NUMBER_ERROR;
            return ret;
        } else {
            ret = true;
        }

        return ret;
    }
}
