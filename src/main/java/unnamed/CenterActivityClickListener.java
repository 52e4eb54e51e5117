/*
 * Click listener for the user center's campaign button. It clears a stored flag, has the tab view
 * check the campaign's visibility again, then opens the web view on the share image URL.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.quavitia.dalritec.plane.WebViewActivity;
import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** The user center's campaign: marks it seen (its "new" badge goes) and opens its picture page. */
public class CenterActivityClickListener implements View.OnClickListener {

    private final TabContentCenterView view;
    private final SharedPreferences sp;
    private final String key;
    private final String shareImg;

    public CenterActivityClickListener(TabContentCenterView view, SharedPreferences sp, String key, String shareImg) {
        this.view = view;
        this.sp = sp;
        this.key = key;
        this.shareImg = shareImg;
    }

    @Override
    public void onClick(View v) {
        // commit() writes synchronously, so the visibility check that follows already sees the
        // flag as false.
        sp.edit().putBoolean(key, false).commit();
        view.checkCenterActivityVisibility();
        Intent intent = new Intent(TabContentCenterView.getViewContext(view), WebViewActivity.class);
        // The clicked view must be a Button, because its label becomes the page title.
        intent.putExtra("title", ((android.widget.Button) v).getText().toString());
        intent.putExtra("load_url", shareImg);
        TabContentCenterView.doStartIntent(view, intent);
    }
}
