/*
 * AgentLogger that writes to Android's Log under the tag "NBSAgent", emitting each level only when
 * its bit is set in AgentConfig.logFlags. The flags are read on every call, so changing them takes
 * effect at once.
 */
package com.networkbench.agent.impl.logging;

import android.util.Log;

import com.networkbench.agent.impl.AgentConfig;

public class AndroidLogger implements AgentLogger {
    @Override
    public void debug(String message) {
        if ((AgentConfig.logFlags & AgentConfig.DEBUG) != 0) {
            Log.d("NBSAgent", message);
        }
    }

    @Override
    public void info(String message) {
        if ((AgentConfig.logFlags & AgentConfig.INFO) != 0) {
            Log.i("NBSAgent", message);
        }
    }

    @Override
    public void verbose(String message) {
        if ((AgentConfig.logFlags & AgentConfig.VERBOSE) != 0) {
            Log.v("NBSAgent", message);
        }
    }

    @Override
    public void error(String message) {
        if ((AgentConfig.logFlags & AgentConfig.ERROR) != 0) {
            Log.e("NBSAgent", message);
        }
    }

    @Override
    public void errorWithCause(String message, Throwable cause) {
        // Uses the same ERROR bit as error, and passes the Throwable so Log also prints its stack
        // trace.
        if ((AgentConfig.logFlags & AgentConfig.ERROR) != 0) {
            Log.e("NBSAgent", message, cause);
        }
    }

    @Override
    public void warn(String message) {
        if ((AgentConfig.logFlags & AgentConfig.WARN) != 0) {
            Log.w("NBSAgent", message);
        }
    }
}
