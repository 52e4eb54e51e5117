/*
 * Pairs a pass or fail check with text explaining the most recent failure.
 */
package com.quavitia.plane2.module.verify;

public interface Validator<T>
{
    boolean validate(T field);

    String getErrorMessage();
}
