package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Recommend the app: to WeChat Moments, Weibo or by SMS. */
public class UserExpButtonClickListener implements View.OnClickListener {

    private final TabContentCenterView view;

    public UserExpButtonClickListener(TabContentCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(TabContentCenterView.getViewContext(view))
                .setTitle("推荐给好友")
                .setItems(new String[] {"微信朋友圈", "新浪微博", "短信"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            TabContentCenterView.doShareToWeixin(view);
                        } else if (which == 1) {
                            TabContentCenterView.doShareToWeibo(view);
                        } else {
                            TabContentCenterView.doSendSms(view);
                        }
                    }
                })
                .show();
    }
}
