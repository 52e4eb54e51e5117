/*
 * Event passed to AppStateListener callbacks, with AppStateMonitor using itself as the source.
 */
package com.networkbench.agent.impl.background;

import java.util.EventObject;

public class AppStateEvent extends EventObject {
    public AppStateEvent(Object source) {
        super(source);
    }
}
