/*
 * Stores the latest connection state code and pushes every change, with its event data, to
 * observers on the calling thread. updateState sets the code before notifying, so an observer that
 * reads getState during update sees the code of the event it is handling.
 */
package com.quavitia.core.push;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Observable;

public abstract class StateObservable extends Observable {

    protected static CharsetEncoder encoder = Charset.forName("UTF-8").newEncoder();
    protected static CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();

    // 0 = not connected, 1 = connected, 2 = disconnected, 3 = message sent, 4 = message received
    protected int state;


    public StateObservable() {
        state = 0;
    }

    public int getState() {
        return state;
    }

    protected void updateState(int state, Object data) {
        this.state = state;
        notifyChanged(data);
    }

    protected void notifyChanged(Object data) {
        // Observable notifies only after setChanged, so each update reaches observers even when
        // the code repeats.
        setChanged();
        notifyObservers(data);
    }

}
