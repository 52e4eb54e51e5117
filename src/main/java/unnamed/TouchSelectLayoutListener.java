/*
 * Layout callback that rebuilds the city index bar's rows whenever its height changes. It passes
 * the new height to the view before recreating the items.
 */
package unnamed;

import android.content.Context;
import android.view.ViewTreeObserver;

import com.quavitia.dalritec.plane.view.CitiesTouchSelectView;

/** Once the index bar has its height, fills it with one row per section. */
public class TouchSelectLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final CitiesTouchSelectView view;
    private final Context context;
    /**
     * Starts at -1, so the first positive height always counts as a change.
     */
    private int lastHeight = -1;

    public TouchSelectLayoutListener(CitiesTouchSelectView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onGlobalLayout() {
        int height = view.getHeight();
        // A zero height means the bar is not laid out yet. An unchanged height means the rows
        // already fit, and rebuilding them would only set off another layout pass.
        if (height <= 0 || height == lastHeight) {
            return;
        }
        lastHeight = height;
        // The height is stored before the rows are recreated, so createItems sees the new value.
        CitiesTouchSelectView.setLayoutHeight(view, height);
        view.removeAllViews();
        CitiesTouchSelectView.createItems(view, context);
    }
}
