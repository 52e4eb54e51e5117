package com.quavitia.apps;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.quavitia.TestHost;
import com.quavitia.model.QuavitiaQueryService;

import backend.BackendServer;
import backend.PushServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test suite): starts the server stand-ins, lets
 * Robolectric start the Application from the manifest, launches the launcher activity and follows
 * each screen it routes to, pressing the one button a screen waits on, and saves a PNG of every
 * screen shown under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

	/**
	 * A relative path, so it lands under the working directory; start creates it before the first
	 * shot.
	 */
	private final File dir = new File("target/screens");
	/**
	 * Incremented before use, so the first file is prefixed "01".
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		BackendServer.ensureStarted();
		PushServer.ensureStarted();
		dir.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		// Bound before any activity is built, so a screen that queries while it is being created
		// can reach the service.
		TestHost.bindService(QuavitiaQueryService.class, "com.quavitia.model.QuavitiaQueryService");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The cap of eight stops a chain of screens that keep routing onward; a null intent from a
		// wait also ends the loop.
		for (int screen = 0; intent != null && screen < 8; screen++) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				System.out.println("No screen for " + intent);
				break;
			}
			// asSubclass throws ClassCastException if the manifest's class is not an Activity.
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("Screen: " + type.getName() + " from " + intent);
			// Gives the new screen 500 ms of looper time for posted layout and work before it is
			// drawn.
			settle();
			shoot(activity, "");
			// Checked before any paging, so a screen that routes by itself, such as a timed
			// splash, is never clicked.
			intent = waitForNext(app);
			ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
			if (intent == null && pager != null && pager.getAdapter() != null) {
				// Page index 0 was already shot above, so file suffixes start at "-page2" for
				// index 1.
				for (int page = 1; page < pager.getAdapter().getCount(); page++) {
					// Without smooth scrolling the page becomes current at once, with no animation
					// left to run.
					pager.setCurrentItem(page, false);
					settle();
					shoot(activity, "-page" + (page + 1));
				}
				View button = null;
				// Pages sit side by side, so the showing page is the child whose left edge equals
				// the scroll offset. After the loop above this is the last page: with 480 px pages
				// and three of them, scrollX 960 matches the child at left 960.
				for (int i = 0; i < pager.getChildCount() && button == null; i++) {
					if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
						button = clickable(pager.getChildAt(i));
					}
				}
				if (button != null) {
					button.performClick();
					// A null result here ends the outer loop at its next condition check.
					intent = waitForNext(app);
				}
			}
		}
	}

	/** Waits up to 5 s (real and looper time: timers and server answers run in real time). */
	private Intent waitForNext(Application app) throws InterruptedException {
		// Each of the 50 rounds first sleeps so background threads can deliver, then checks for a
		// started activity, then advances the looper. An activity that starts is therefore
		// returned within one round.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			// Advances the paused looper's clock, so delayed posts and timers that are due run
			// now.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return null;
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private void shoot(Activity activity, String suffix) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Guards against a decor view that was never laid out: createBitmap throws on a width or
		// height of zero.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The third shot of a GuideActivity's second page is saved as
		// "03-GuideActivity-page2.png".
		File file = new File(dir, String.format("%02d-%s%s.png", ++shots, activity.getClass().getSimpleName(), suffix));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}

	/**
	 * A pre-order depth-first search that tests the view itself before its children and returns
	 * the first match or null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A depth-first search for the first visible view that has a click listener. A view that is
	 * not VISIBLE is skipped together with its whole subtree.
	 */
	private static View clickable(View view) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.hasOnClickListeners()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = clickable(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
