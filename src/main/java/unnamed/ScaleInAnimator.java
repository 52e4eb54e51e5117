/*
 * Runs on a background thread and shrinks the button's width through OpenSearchButton in steps
 * about 15 ms apart. Each new width, with the fixed height, is posted to the button's thread. At
 * the end it posts the exact target size, then clears the animating flag and runs done on that
 * thread.
 */
package unnamed;

import android.view.ViewGroup;

import com.quavitia.dalritec.plane.view.OpenSearchButton;

/** Narrows the button step by step down to the target width (on its own thread, laid out on the button's), then runs what waits for it. */
public class ScaleInAnimator implements Runnable {

    private static final int STEPS = 10;

    private final OpenSearchButton button;
    private final int targetWidth;
    private final int height;
    private final Runnable done;

    public ScaleInAnimator(OpenSearchButton button, int targetWidth, int height, Runnable done) {
        this.button = button;
        this.targetWidth = targetWidth;
        this.height = height;
        this.done = done;
    }

    @Override
    public void run() {
        // Example: going from 300 to 200 px gives a step of 10; a gap under 10 px still steps by
        // 1, so the loop always progresses.
        int step = Math.max(1, Math.abs(OpenSearchButton.getCurrentWidth(button) - targetWidth) / STEPS);
        while (OpenSearchButton.getCurrentWidth(button) > targetWidth) {
            int width = OpenSearchButton.decreaseWidth(button, step);
            // A step that reaches or passes the target is not applied; the final resize sets
            // exactly targetWidth instead.
            if (width <= targetWidth) {
                break;
            }
            resize(width);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                break;
            }
        }
        resize(targetWidth);
        // Posted after the last resize, so done runs only once the final size has been applied.
        button.post(new Runnable() {
            @Override
            public void run() {
                OpenSearchButton.setAnimating(button, false);
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    private void resize(final int width) {
        button.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = button.getLayoutParams();
                // Without layout params the size change is skipped.
                if (params != null) {
                    params.width = width;
                    params.height = height;
                    button.setLayoutParams(params);
                }
            }
        });
    }
}
