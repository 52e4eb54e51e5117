package unnamed;

import android.content.DialogInterface;

import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Closes the share error. */
public class WeixinMissingDialogListener implements DialogInterface.OnClickListener {

    public WeixinMissingDialogListener(TabContentCenterView view) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
