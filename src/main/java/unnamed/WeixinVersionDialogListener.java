package unnamed;

import android.content.DialogInterface;

import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Closes the share error. */
public class WeixinVersionDialogListener implements DialogInterface.OnClickListener {

    public WeixinVersionDialogListener(TabContentCenterView view) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
