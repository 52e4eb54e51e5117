/*
 * Reads the first stored account and, if there is one, asks for confirmation. On yes, it shows the
 * home screen's logout loading and starts the usercenterlogout query through the activity, passing
 * the account's uname and the device id as the two values.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.bean.Account;

/** Asks, then logs the account out at the server (usercenterlogout). */
public class LogoutClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public LogoutClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AccountDao dao = new AccountDao(activity);
        // The dao is opened and closed around this single read, so the dialog keeps only the
        // Account object and not the database.
        dao.open();
        final Account account = dao.getFirstAccount();
        dao.close();
        if (account == null) {
            // With no stored account the click does nothing and no dialog appears.
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出登录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.showLogoutLoading(activity);
                        activity.startQuery("usercenterlogout", "uname=?&deviceid=?",
                                new String[] {account.getUname(), AppUtils.getDeviceId(activity)});
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
