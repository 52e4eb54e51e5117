/*
 * A single-thread scheduled executor calls run periodically. When the time since the recorded
 * resume time reaches timeoutMillis while the monitor is still marked foreground, each registered
 * AppStateListener gets the same AppStateEvent and the monitor marks itself as not in the
 * foreground. Registering and notifying listeners share the list's own lock. State checks run
 * under stateLock, and timeLock guards the timestamps.
 */
package com.networkbench.agent.impl.background;

import com.networkbench.agent.impl.logging.AgentLogger;
import com.networkbench.agent.impl.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class AppStateMonitor implements Runnable {
    private static final AgentLogger logger = LoggerFactory.getLogger();
    private static AppStateMonitor instance;
    private final int timeoutMillis;
    private long pauseStartTime = 0L;
    private long resumeTime = 0L;
    private final Object timeLock = new Object();
    private final ArrayList<AppStateListener> listeners = new ArrayList();
    /**
     * Starts true and is cleared after the first notification, so later ticks skip notifying.
     */
    private boolean foreground = true;
    private final Object stateLock = new Object();

    AppStateMonitor(int frequencyValue, int timeoutValue, TimeUnit timeUnit, int timeoutMillis) {
        ScheduledThreadPoolExecutor service = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "[NBSAgent] App State Monitor");
            }
        });
        this.timeoutMillis = timeoutMillis;
        // The first run comes after frequencyValue units, then one every timeoutValue units; the
        // default constructor checks first at 5 s and then every 5 s, against a 5000 ms timeout.
        service.scheduleAtFixedRate(this, frequencyValue, timeoutValue, timeUnit);
    }

    private AppStateMonitor() {
        this(5, 5, TimeUnit.SECONDS, 5000);
    }

    public static AppStateMonitor getInstance() {
        if (instance == null) {
            instance = new AppStateMonitor();
        }

        return instance;
    }

    public void addListener(AppStateListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }

    }

    // Notifies the listeners once, when the time since resumeTime reaches the timeout.
    @Override
    public void run() {
        synchronized (this.stateLock) {
            if (this.getElapsedTime() >= this.timeoutMillis && this.foreground) {
                this.notifyListeners();
                this.foreground = false;
            }
            return;
        }
    }

    private void notifyListeners() {
        ArrayList listeners;
        synchronized (this.listeners) {
            // The list is snapshotted so callbacks run without holding its lock, which lets a
            // listener register others during notification.
            listeners = new ArrayList(this.listeners);
        }

        AppStateEvent event = new AppStateEvent(this);
        Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            AppStateListener listener = (AppStateListener) iterator.next();
            listener.onAppStateChanged(event);
        }

    }

    private long getElapsedTime() {
        long elapsedTime = 0L;
        // Locks are taken stateLock first, then timeLock; code needing both should keep that order
        // to avoid deadlock.
        synchronized (this.stateLock) {
            synchronized (this.timeLock) {
                // A zero resumeTime gives an elapsed time of 0, which stays below any positive
                // timeout, so run does not notify.
                if (this.resumeTime != 0L) {
                    elapsedTime = System.currentTimeMillis() - this.resumeTime;
                }
            }

            return elapsedTime;
        }
    }
}
