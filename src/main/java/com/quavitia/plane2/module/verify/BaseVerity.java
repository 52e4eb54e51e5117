/*
 * Default Verifiable for strings that fails every check; subclasses override verify and write msg
 * on failure, and getResultMsg reads msg through getMsg.
 */
package com.quavitia.plane2.module.verify;

public abstract class BaseVerity implements Verifiable<String> {
    protected static final String EMPTY_METHOD = "this method is empty!";
    public String msg;

    public String getMsg() {
        return msg;
    }

    @Override
    public boolean verify(String in) {
        msg = EMPTY_METHOD;
        return false;
    }

    @Override
    public boolean verify(String target1, String target2) {
        return false;
    }

    @Override
    public String getResultMsg() {
        return getMsg();
    }
}
