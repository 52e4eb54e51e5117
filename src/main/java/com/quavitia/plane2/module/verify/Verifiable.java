/*
 * Check contract: verify one or two values, then getResultMsg explains the failure.
 */
package com.quavitia.plane2.module.verify;

public interface Verifiable<T> {
    boolean verify(T in);

    boolean verify(T target1, T target2);

    String getResultMsg();
}
