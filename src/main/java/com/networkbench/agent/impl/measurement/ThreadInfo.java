/*
 * Holds a thread id and name, which toString prints as, for example, ThreadInfo{id=1,
 * name='main'}.
 */
package com.networkbench.agent.impl.measurement;

public class ThreadInfo {
    private long threadId;
    private String threadName;

    @Override
    public String toString() {
        return "ThreadInfo{id=" + this.threadId + ", name='" + this.threadName + '\'' + '}';
    }
}
