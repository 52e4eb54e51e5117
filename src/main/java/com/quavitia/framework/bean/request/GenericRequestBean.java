/*
 * Generic request wrapper holding one value, which can be set but not read here.
 */
package com.quavitia.framework.bean.request;

public class GenericRequestBean<T> {
    private T value;

    public void setValue(T value) {
        this.value = value;
    }
}
