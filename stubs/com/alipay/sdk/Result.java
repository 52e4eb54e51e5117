/*
 * Stand-in for the Alipay result reader (no served artifact holds com.alipay.sdk.Result): reads
 * the code from "resultStatus={code};memo={...};result={...}"; resultStatus reads as
 * "操作成功(9000)" for code 9000 and "支付未完成(code)" otherwise, null without a code.
 */
package com.alipay.sdk;

public class Result {
    public String resultStatus;

    public Result(String raw) {
        if (raw == null) return;
        for (String part : raw.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals("resultStatus")) {
                String code = part.substring(eq + 1).trim().replace("{", "").replace("}", "");
                resultStatus = ("9000".equals(code) ? "操作成功" : "支付未完成") + "(" + code + ")";
            }
        }
    }
}
