/*
 * Checks the screen that hosts a web page. The title and URL come from the intent extras, the
 * loading view follows the web client's page callbacks, the title bar's refresh and back buttons
 * are tested, and so is the static title shortener. The Config swaps in the plain platform
 * Application, so the manifest's application class is not created for these tests.
 */
package com.quavitia.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.dalritec.plane.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewActivityTest {

    /** The intent the promo-code list's "how to use" link sends. */
    private static Intent promoHelpIntent() {
        // An explicit component, so the activity is built without resolving anything through the
        // manifest.
        Intent intent = new Intent(app(), WebViewActivity.class);
        intent.putExtra("title", "代金券说明");
        intent.putExtra("h5url", "http://127.0.0.1:18080/plane-disclaimer.html");
        return intent;
    }

    private static android.content.Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * The buttons are read from KxTitleView's declared fields by reflection. Renaming such a field
     * makes getDeclaredField throw NoSuchFieldException.
     */
    private static Button button(KxTitleView title, String name) throws Exception {
        Field f = KxTitleView.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Button) f.get(title);
    }

    /**
     * A depth-first search that returns the first ProgressBar in the tree, or null.
     */
    private static ProgressBar findProgress(View v) {
        if (v instanceof ProgressBar) return (ProgressBar) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ProgressBar p = findProgress(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    /** The page named in the intent loads under the given title; the loading view covers it until it finishes. */
    @Test
    public void loadsPageUnderTitleAndRefreshes() throws Exception {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, promoHelpIntent()).setup().get();
        KxTitleView title = activity.findViewById(R.id.mTileRoot);
        assertEquals("代金券说明", title.getTitle().toString());

        WebView web = activity.findViewById(R.id.webwiew);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1:18080/plane-disclaimer.html", shadow.getLastLoadedUrl());

        // This takes the first ProgressBar in the window to be the loading view. A progress bar
        // placed earlier in the layout would be found instead.
        ProgressBar loading = findProgress(activity.getWindow().getDecorView());
        // ShadowWebView loads nothing, so the page callbacks fire only when they are invoked by
        // hand, as here.
        shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, loading.getVisibility());

        Button refresh = button(title, "rightButton1");
        assertEquals("刷新", refresh.getText().toString());
        refresh.performClick();
        // The shadow counts reload calls, so exactly one means the button reloaded once.
        assertEquals(1, shadow.getReloadInvocations());

        // The left button must end the screen, which shows as isFinishing.
        button(title, "leftButton").performClick();
        assertTrue(activity.isFinishing());
    }

    /** Message texts become titles cut to the title bar's length. */
    @Test
    public void formatTitleCutsLongTexts() {
        assertEquals("", WebViewActivity.formatTitle(null));
        assertEquals("机票特价", WebViewActivity.formatTitle("  机票特价 "));
        // Fourteen characters go in and twelve plus an ellipsis come out, so texts are cut at
        // twelve characters. The line above shows surrounding spaces are trimmed, and null gives
        // an empty string.
        assertEquals("一二三四五六七八九十一二…", WebViewActivity.formatTitle("一二三四五六七八九十一二三四"));
    }
}
