/*
 * On click, reads URL_SITE_ROOT from the app's manifest meta-data and opens WebViewActivity titled
 * 乐分 at that root plus /lefen/, started through the tab view's doStartIntent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.quavitia.dalritec.plane.WebViewActivity;
import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Opens the 乐分 page of the site. */
public class LefenButtonClickListener implements View.OnClickListener {

    private final TabContentCenterView view;

    public LefenButtonClickListener(TabContentCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Context context = TabContentCenterView.getViewContext(view);
        // Stays empty when the package or the meta-data entry is missing; load_url is then just
        // /lefen/ and the page still opens.
        String root = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("URL_SITE_ROOT") != null) {
                root = info.metaData.getString("URL_SITE_ROOT");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", "乐分");
        intent.putExtra("load_url", root + "/lefen/");
        TabContentCenterView.doStartIntent(view, intent);
    }
}
