package com.quavitia.dalritec.plane;

import com.quavitia.TestHost;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds (queries and timers run on other threads). */
final class Wait {

    private Wait() {
    }

    static void until(Callable<Boolean> condition) throws Exception {
        TestHost.await(condition);
    }
}
