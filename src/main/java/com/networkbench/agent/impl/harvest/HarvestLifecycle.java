/*
 * Declares the callbacks a harvest component receives as the agent starts, harvests, pauses,
 * resumes, moves between background and foreground, resets, flushes and exits.
 */
package com.networkbench.agent.impl.harvest;

public interface HarvestLifecycle {
    void onStart();

    void onStop();

    void onPause();

    void onHarvest();

    void onResume();

    void onExit();

    void onError();

    void onClear();

    void onBackground();

    void onForeground();

    void onReset();

    void onFlush();

}
