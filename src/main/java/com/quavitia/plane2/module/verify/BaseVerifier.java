/*
 * Common base for string validators that keeps the last failure text in message. Both validate
 * forms fail unless overridden; getErrorMessage goes through getMessage, so any subclass
 * formatting applies.
 */
package com.quavitia.plane2.module.verify;

public abstract class BaseVerifier implements Validator<String>
{
    public String message;

    public String getMessage()
    {
        return message;
    }

    @Override
    public boolean validate(String field)
    {
        message = "this method is empty!";
        return false;
    }

    @Override
    public String getErrorMessage()
    {
        return getMessage();
    }

    public boolean validate(String contactType, String id)
    {
        return false;
    }
}
