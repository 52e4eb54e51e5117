/*
 * Turns a touch stream into swipe directions. ACTION_DOWN records the start point in screen
 * coordinates, and ACTION_UP compares the end point with it, ignoring moves shorter than the
 * platform touch slop. Each direction is reported only the first time it occurs. The remembered
 * set persists across calls until reset clears it.
 */
package com.quavitia.framework.module.analyst;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

public class SwipeTracker {

    /**
     * Holds the direction codes already reported; the contains checks keep each code from being
     * returned twice.
     */
    private ArrayList<Integer> directions = new ArrayList<Integer>();
    private int touchSlop;

    public SwipeTracker(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    float downX = 0;
    float downY = 0;

    /**
     * Returns 3 for right, 2 for left, 1 for down, 0 for up, each only once until reset;
     * otherwise -1.
     */
    @SuppressWarnings("incomplete-switch")
    public int detectDirection(MotionEvent event) {

        // Only DOWN and UP are handled; move and cancel events fall through to -1 without touching
        // the stored start point.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getRawX();
            downY = event.getRawY();
            break;
        case MotionEvent.ACTION_UP:

            float x = event.getRawX();
            float y = event.getRawY();
            float dx = x - downX;
            float dy = y - downY;

            // When both offsets are under the slop, the gesture counts as a tap, not a swipe.
            if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                return -1;
            } else {
                // The larger axis wins, and a tie such as dx=30, dy=-30 goes to the vertical
                // branch, giving 0. Positive dy means down because screen y grows downward.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) {
                        if (!directions.contains(3)) {
                            directions.add(3);
                            return 3;
                        }
                    } else {
                        if (!directions.contains(2)) {
                            directions.add(2);
                            return 2;
                        }
                    }
                } else {
                    if (dy > 0) {
                        if (!directions.contains(1)) {
                            directions.add(1);
                            return 1;
                        }
                    } else {
                        if (!directions.contains(0)) {
                            directions.add(0);
                            return 0;
                        }
                    }
                }
            }

        }
        return -1;
    }

    public void reset() {
        directions.clear();
    }

}
