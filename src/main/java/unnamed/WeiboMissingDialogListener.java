package unnamed;

import android.content.DialogInterface;

import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Closes the share error. */
public class WeiboMissingDialogListener implements DialogInterface.OnClickListener {

    public WeiboMissingDialogListener(TabContentCenterView view) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
