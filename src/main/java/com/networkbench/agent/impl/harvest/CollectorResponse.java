/*
 * Holds one collector reply: the HTTP status code, the body's "status" string, error code and
 * message, raw body, connect time and any parsed AgentConfig. Success is judged from the body
 * alone: isError needs status "error" and a positive errorCode, and everything else counts as
 * success. getStatus maps the HTTP code to a Status constant and getErrorStatus maps the body's
 * error code. Both return OK on success and UNKNOWN when no constant matches.
 */
package com.networkbench.agent.impl.harvest;

import org.apache.http.HttpStatus;

public class CollectorResponse {

    public enum Status {
        OK(HttpStatus.SC_OK),
        UNAUTHORIZED(HttpStatus.SC_UNAUTHORIZED),//未授权
        FORBIDDEN(HttpStatus.SC_FORBIDDEN),//禁止访问
        ENTITY_TOO_LARGE(HttpStatus.SC_REQUEST_TOO_LONG),//数据过大
        UNSUPPORTED_MEDIA_TYPE(HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE),//数据类型错误
        INVALID_AGENT_ID(450), //非法Agent_id
        INVALID_LICENSE(460), //非法的 license key
        INVALID_DATA_TOKEN(461), //非法的 DATA TOKEN
        INVALID_DATA(462),//上传的数据非法
        INVALID_DEVICE_ID(463),//非法的 device id
        EXPIRE_CONFIGURATION(470),//配置已过期
        INTERNAL_SERVER_ERROR(HttpStatus.SC_INTERNAL_SERVER_ERROR),//服务器内部错误
        UNKNOWN(-1);

        int code;

        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private String message;
    private String status;
    private int statusCode;
    private int errorCode;

    private AgentConfig config;
    private long connectTime;
    private String rawContent;

    /**
     * Success is checked first, so a reply with HTTP code 500 but no body error still reports OK;
     * the HTTP code decides only for body errors.
     */
    public Status getStatus() {
        if (isSuccess()) {
            return Status.OK;
        }
        for (final Status responseStatus : Status.values()) {
            if (responseStatus.getCode() == statusCode) {
                return responseStatus;
            }
        }
        return Status.UNKNOWN;
    }

    public boolean isError() {
            // errorCode defaults to 0, so an "error" reply whose result carried no error code is
            // not treated as an error here.
            return "error".equals(status) && errorCode > 0;
    }

    public boolean isUnknown() {
        return getStatus() == Status.UNKNOWN;
    }

    public boolean isSuccess() {
            return !isError();
    }


    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Matches the body's error code against the constants in declaration order. For example, 461
     * gives INVALID_DATA_TOKEN and 999 gives UNKNOWN.
     */
    public Status getErrorStatus() {
        if (isSuccess()) {
            return Status.OK;
        }
        for (final Status responseStatus : Status.values()) {
            if (responseStatus.getCode() == errorCode) {
                return responseStatus;
            }
        }
        return Status.UNKNOWN;

    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public void setRawContent(String rawContent) {
        this.rawContent = rawContent;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Error replies print errorCode and message; all others print the constant from getStatus,
        // such as {code=OK}.
        if ("error".equals(status)) {
            stringBuilder.append("{").append("errorCode=").append(errorCode).append(", ");
            stringBuilder.append("message=").append(message).append("}");
        } else {
            stringBuilder.append("{code=").append(getStatus()).append("}");

        }
        return stringBuilder.toString();
    }

    public AgentConfig getConfig() {
        return config;
    }

    public void setConfig(AgentConfig config) {
        this.config = config;
    }
}
