/*
 * TaskRunner calls onFinished on the UI thread once run has returned on its worker thread.
 */
package com.quavitia.plane2.utils;

/**
 * 允许UI线程回调的执行单元
 */
public interface UiCallbackRunnable extends Runnable {
    void onFinished();
}
