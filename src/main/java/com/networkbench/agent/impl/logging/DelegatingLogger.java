/*
 * AgentLogger that forwards each call to a swappable delegate, which is an AndroidLogger until
 * setDelegate replaces it. Every call and the swap synchronize on this object, so log calls from
 * different threads run one at a time and a swap never lands in the middle of a call.
 */
package com.networkbench.agent.impl.logging;

public class DelegatingLogger implements AgentLogger {
    private AgentLogger delegate = new AndroidLogger();

    public void setDelegate(AgentLogger newDelegate) {
        synchronized (this) {
            // A null delegate makes every later log call throw NullPointerException.
            this.delegate = newDelegate;
        }

    }

    @Override
    public void debug(String message) {
        synchronized (this) {
            this.delegate.debug(message);
        }

    }

    @Override
    public void info(String message) {
        synchronized (this) {
            this.delegate.info(message);
        }

    }

    @Override
    public void errorWithCause(String message, Throwable cause) {
        synchronized (this) {
            this.delegate.errorWithCause(message, cause);
        }

    }

    @Override
    public void verbose(String message) {
        synchronized (this) {
            this.delegate.verbose(message);
        }

    }

    @Override
    public void error(String message) {
        synchronized (this) {
            this.delegate.error(message);
        }

    }

    @Override
    public void warn(String message) {
        synchronized (this) {
            this.delegate.warn(message);
        }

    }
}
