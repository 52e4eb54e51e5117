/*
 * Stand-in for SwipeBackLayout's layout (the library is served by no registry): holds the
 * settings the code makes (tracked edges, swipe enabled); no swipe gesture is drawn or tracked.
 */
package me.imid.swipebacklayout.lib;

public class SwipeBackLayout {
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_BOTTOM = 8;

    private int edgeFlags = EDGE_LEFT;
    private boolean enabled = true;

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        this.enabled = enable;
    }
}
