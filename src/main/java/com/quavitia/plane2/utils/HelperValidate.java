/*
 * Validates form input strings and returns the outcome as a HelperValidate holding a pass flag and
 * a message. Each static check starts from a fresh instance that passes with an empty message. It
 * changes that instance only on failure, setting one message for empty input and another for a bad
 * format. Every check calls isEmpty on text, so text must not be null.
 */
package com.quavitia.plane2.utils;

public class HelperValidate {
    /**
     * Defaults to true, so a result passes unless a check sets it false.
     */
    private boolean pass = true;
    private String  message = "";

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static HelperValidate checkNotEmptyString(String text) {
        HelperValidate rs = new HelperValidate();
        if (text.isEmpty()) {
            rs.setPass(false);
            rs.setMessage("不能为空");
        }
        return rs;
    }

    public static HelperValidate checkBankCardValidMonth(String text, boolean isAlowEmpty) {

        // Empty text passes when isAlowEmpty is true. Because matches tests the whole string, one
        // alternative must cover all of it: 01 to 09 and 10 to 12 pass, while 1, 00 and 13 fail.
        HelperValidate rs = new HelperValidate();
        if (text.isEmpty()) {
            if (!isAlowEmpty) {
                rs.setPass(false);
                rs.setMessage("不能为空");
            }
        } else if (!text.matches("^(0[1-9])|(1[0-2])$")) {
            rs.setPass(false);
            rs.setMessage("格式错误");
        }

        return rs;

    }

    /**
     * Accepts exactly two digits, such as 24, while 2024 fails the format.
     */
    public static HelperValidate checkBankCardValidYear(String text, boolean isAlowEmpty) {

        HelperValidate rs = new HelperValidate();
        if (text.isEmpty()) {
            if (!isAlowEmpty) {
                rs.setPass(false);
                rs.setMessage("不能为空");
            }

        } else if (!text.matches("^[0-9]{2}$")) {
            rs.setPass(false);
            rs.setMessage("格式错误");
        }

        return rs;

    }

    /**
     * Accepts exactly three digits: 123 passes, while 12 and 1234 fail.
     */
    public static HelperValidate checkBankCardCvv2(String text, boolean isAlowEmpty) {

        HelperValidate rs = new HelperValidate();
        if (text.isEmpty()) {
            if (!isAlowEmpty) {
                rs.setPass(false);
                rs.setMessage("不能为空");
            }
        } else if (!text.matches("^[0-9]{3}$")) {
            rs.setPass(false);
            rs.setMessage("格式错误");
        }

        return rs;

    }

    /**
     * Accepts any 18 characters made of digits, x or X in any position, and computes no checksum.
     */
    public static HelperValidate checkIDCardNo(String text, boolean isAlowEmpty) {

        HelperValidate rs = new HelperValidate();
        if (text.isEmpty()) {
            if (!isAlowEmpty) {
                rs.setPass(false);
                rs.setMessage("不能为空");
            }
        } else if (!text.matches("^[0-9xX]{18}$")) {
            rs.setPass(false);
            rs.setMessage("格式错误");
        }

        return rs;

    }

    /**
     * Accepts 11 digits whose first is 1, while 10 digits or a leading plus sign fail.
     */
    public static HelperValidate checkPhone(String text, boolean isAlowEmpty) {

        HelperValidate rs = new HelperValidate();
        if (text.isEmpty()) {
            if (!isAlowEmpty) {
                rs.setPass(false);
                rs.setMessage("不能为空");
            }
        } else if (!text.matches("^1[0-9]{10}$")) {
            rs.setPass(false);
            rs.setMessage("格式错误");
        }

        return rs;

    }
}
