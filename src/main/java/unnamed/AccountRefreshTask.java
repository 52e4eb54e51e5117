package unnamed;

import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Reads the account again (off the main thread) and has the handler show it. */
public class AccountRefreshTask implements Runnable {

    private final TabContentCenterView view;

    public AccountRefreshTask(TabContentCenterView view) {
        this.view = view;
    }

    @Override
    public void run() {
        AccountDao dao = new AccountDao(TabContentCenterView.getViewContext(view));
        dao.open();
        dao.getFirstAccount();
        dao.close();
        TabContentCenterView.getAccountHandler(view).sendEmptyMessage(0);
    }
}
