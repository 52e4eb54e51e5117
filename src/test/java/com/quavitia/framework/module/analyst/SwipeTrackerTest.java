/*
 * Checks SwipeTracker's direction codes with synthetic down/up pairs on one tracker, so earlier
 * swipes affect later ones: a 1-pixel move gives -1, and a second downward swipe also gives -1.
 */
package com.quavitia.framework.module.analyst;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Swipes are told apart by their main direction, each direction counted once; a tap is none. */
@RunWith(RobolectricTestRunner.class)
public class SwipeTrackerTest {

    /**
     * Press at (100, 300), release 10 ms later shifted by dx, dy; only the release's return value
     * is reported.
     */
    private int swipe(SwipeTracker tracker, float dx, float dy) {
        tracker.detectDirection(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        return tracker.detectDirection(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100 + dx, 300 + dy, 0));
    }

    @Test
    public void directionsOfSwipes() {
        SwipeTracker tracker = new SwipeTracker(RuntimeEnvironment.getApplication());
        assertEquals(-1, swipe(tracker, 1, 1));
        assertEquals(1, swipe(tracker, 0, 200));
        assertEquals(-1, swipe(tracker, 0, 220));
        assertEquals(0, swipe(tracker, 2, -200));
        // The 10-pixel vertical drift does not matter; the larger horizontal move decides the
        // direction.
        assertEquals(3, swipe(tracker, 200, 10));
        assertEquals(2, swipe(tracker, -200, 0));
    }
}
