/*
 * Defines the listener shape for a string request: success or error.
 */
package com.quavitia.plane2.net;

public interface ResponseCallbacks
{

    abstract class ResponseListener<T>
    {

        public abstract void onSuccess(T t);

        public abstract void onError(String message);
    }
}
