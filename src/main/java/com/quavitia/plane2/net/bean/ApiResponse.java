/*
 * Holds one parsed reply's message, fallback message and data payload, and picks which message to
 * report as the error.
 */
package com.quavitia.plane2.net.bean;

import android.text.TextUtils;

public class ApiResponse<T>
{
    private String message;
    private String fallbackMessage;
    private T data;

    /**
     * The fallback message wins whenever it is non-empty; null comes back only if both are null or
     * empty.
     */
    public String getErrorMessage()
    {
        if(!TextUtils.isEmpty(fallbackMessage))
        {
            return fallbackMessage;
        }
        else if(!TextUtils.isEmpty(message))
        {
            return message;
        }
        else
        {
            return null;
        }
    }

    public T getData()
    {
        return data;
    }

}
