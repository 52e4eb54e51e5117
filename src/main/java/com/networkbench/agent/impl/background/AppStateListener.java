/*
 * Callback that AppStateMonitor invokes when its timeout check fires, with the monitor as the
 * event source.
 */
package com.networkbench.agent.impl.background;

public interface AppStateListener {
    void onAppStateChanged(AppStateEvent event);
}
