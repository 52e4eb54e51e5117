/*
 * Opens the market page of this app's own package name; when no market app can handle the link,
 * the exception is printed and the click does nothing.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** The market channel's button: opens the app's page in the market. */
public class ExternalChannelClickListener implements View.OnClickListener {

    private final Context context;

    public ExternalChannelClickListener(TabContentCenterView view, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
