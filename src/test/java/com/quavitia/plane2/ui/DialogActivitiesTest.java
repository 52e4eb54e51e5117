/*
 * Starts two dialog-style activities directly with Robolectric, outside any booking, and checks
 * what each one shows right after creation. The insurance dialog takes its text from the
 * toast_text extra and finishes on a touch. The loading screen needs no extras and must size its
 * window to the full screen.
 */
package com.quavitia.plane2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.plane2.ui.activity.dialog.PlaneInsuranceDialogActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastDialogActivity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogActivitiesTest {

    /** The insurance help icon's intent shows its text; a touch anywhere closes the dialog. */
    @Test
    public void showsInsuranceTextAndClosesOnTouch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneInsuranceDialogActivity.class);
        intent.putExtra("toast_text", "航空意外险：保额40万元，20元/份");
        PlaneInsuranceDialogActivity activity = Robolectric.buildActivity(PlaneInsuranceDialogActivity.class, intent).setup().get();

        TextView text = activity.findViewById(R.id.toast_text);
        assertEquals("航空意外险：保额40万元，20元/份", text.getText().toString());

        // A single ACTION_DOWN at (5, 5) on the container is sent with no ACTION_UP after it, so
        // the dialog must close on the press itself.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        activity.findViewById(R.id.container).dispatchTouchEvent(down);
        assertTrue(activity.isFinishing());
    }

    /** The loading dialog screen fills the window with its "加载中..." label. */
    @Test
    public void toastDialogFillsWindow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToastDialogActivity.class);
        ToastDialogActivity activity = Robolectric.buildActivity(ToastDialogActivity.class, intent).setup().get();
        // Both dimensions are checked because a dialog-themed window wraps its content by default.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.getWindow().getAttributes().height);
        TextView label = activity.findViewById(R.id.mContentLabel);
        assertEquals("加载中...", label.getText().toString());
    }
}
