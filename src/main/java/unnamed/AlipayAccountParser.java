package unnamed;

import com.quavitia.dalritec.plane.MainActivity;

import org.json.JSONObject;

/**
 * Takes the Alipay account's owner ({"apicode", "realname", "certno"}) as a card to offer as a
 * passenger: its name and number are checked with the server (namescheck), and a valid one is
 * added to the logged-in user's passengers.
 */
public class AlipayAccountParser implements Runnable {

    private final MainActivity activity;
    private final String result;

    public AlipayAccountParser(MainActivity activity, String result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            JSONObject json = new JSONObject(result);
            if (!"10000".equals(json.optString("apicode"))) {
                return;
            }
            final String name = json.optString("realname");
            final String certNo = json.optString("certno");
            if (AppUtils.isEmpty(name) || AppUtils.isEmpty(certNo)) {
                return;
            }
            AccountDao dao = new AccountDao(activity);
            dao.open();
            boolean loggedIn = dao.getFirstAccount() != null;
            dao.close();
            if (!loggedIn) {
                return;
            }
            MainActivity.setCardInfo(activity, new CardInfo(name, certNo));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startQuery("namescheck", "name=?&cardnum=?", new String[] {name, certNo});
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
