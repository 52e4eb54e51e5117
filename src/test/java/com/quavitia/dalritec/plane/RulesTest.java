/*
 * Robolectric tests without the backend check the helpers and local data rules the screens use.
 * They cover AppUtils' text, number, hash, date, byte and JSON helpers, and how AccountDao moves a
 * passenger through its sync flags. A passenger made before login has no owner until bindJSONBeans
 * joins it to an account. It stops being unsynced once the server's copy replaces it, and after
 * deletion it stays stored as "d" for the next sync. The last test checks that a passenger's sync
 * form holds its fields, but only its ids once flagged "d".
 */
package com.quavitia.dalritec.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.Passenger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import unnamed.AccountDao;
import unnamed.AppUtils;

/** The rules the screens rest on: AppUtils' text helpers, records' sync flags and sync form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RulesTest {

    @Test
    public void textHelpers() {
        // isEmpty treats null and the text "null" as empty, but not a blank space.
        assertTrue(AppUtils.isEmpty(null));
        assertTrue(AppUtils.isEmpty("null"));
        assertFalse(AppUtils.isEmpty(" "));
        // stringToInteger drops the fraction, so "12.7" gives 12, and gives 0 for text that is not
        // a number.
        assertEquals(12, AppUtils.stringToInteger("12.7"));
        assertEquals(0, AppUtils.stringToInteger("x"));
        assertTrue(AppUtils.isAllDigit("13800138000"));
        assertFalse(AppUtils.isAllDigit("1380013800a"));
        // MD5 returns the digest of "abc" as uppercase hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", AppUtils.MD5("abc"));
        // checkStatusDateLong adds the weekday to a full date and returns an empty string for a
        // date without its day.
        assertEquals("2013-05-04 星期六", AppUtils.checkStatusDateLong("2013-05-04"));
        assertEquals("", AppUtils.checkStatusDateLong("2013-05"));
        // shortToByte and byteToShort round-trip a short; hex bytes round-trip to lowercase text.
        assertEquals(0x1234, AppUtils.byteToShort(AppUtils.shortToByte((short) 0x1234)));
        assertEquals("0aff", AppUtils.bytesToHexString(AppUtils.hexStringToBytes("0aff")));
        assertTrue(AppUtils.isJsonString("{\"a\":1}"));
        assertFalse(AppUtils.isJsonString("a"));
    }

    @Test
    public void recordsFollowTheirSyncFlags() throws Exception {
        // The store lives in the application context, separate from any screen.
        AccountDao dao = new AccountDao(RuntimeEnvironment.getApplication());
        dao.open();
        // Made before login: no owner, to be joined to the account.
        Passenger before = passenger("赵六", "n");
        // A passenger stored with no owner makes hasNoBindJSONBeans true until it is bound.
        dao.insertJSONBean(before);
        assertTrue(dao.hasNoBindJSONBeans());

        Account account = new Account();
        account.setUname("13911112222");
        account.setSyncflag("n");
        dao.insertJSONBean(account);
        // Binding gives the unowned passenger this account, so it becomes the account's one
        // unsynced passenger of type "P".
        dao.bindJSONBeans("13911112222");
        assertFalse(dao.hasNoBindJSONBeans());
        assertEquals(1, dao.getUnsyncedJSONBeans("13911112222", "P").size());

        // The server's copy replaces it, synced and with the server's id.
        JSONObject server = before.getJSONObject().put("sid", "P9").put("syncflag", "y");
        dao.replaceSyncedJSONBeans("13911112222", "P", Collections.singletonList(server));
        assertEquals(0, dao.getUnsyncedJSONBeans("13911112222", "P").size());
        // After the replace, the stored passenger is the server's copy, carrying its id.
        Passenger synced = dao.getPassengerList().get(0);
        assertEquals("P9", synced.getSid());

        // Deleting a record the server knows keeps it, flagged "d", for the next sync.
        dao.deleteJSONBean(synced);
        assertEquals(0, dao.getPassengerList().size());
        assertEquals("d", dao.getUnsyncedJSONBeans("13911112222", "P").get(0).getSyncflag());
        dao.close();
    }

    @Test
    public void aDeletedRecordsSyncFormCarriesOnlyItsIds() throws Exception {
        JSONObject full = passenger("钱七", "n").getSyncJSONObject();
        assertEquals("P", full.getString("type"));
        assertEquals("钱七", full.getJSONObject("data").getString("name"));
        JSONObject deleted = passenger("钱七", "d").getSyncJSONObject();
        assertFalse(deleted.getJSONObject("data").has("name"));
    }

    /**
     * Builds a passenger from its name, zero type and card type, and a card number, then sets its
     * sync flag.
     */
    private static Passenger passenger(String name, String flag) throws Exception {
        Passenger p = new Passenger(new JSONObject().put("name", name).put("type", 0).put("cardtype", 0)
                .put("cardnum", "11010519491231002X"));
        p.setSyncflag(flag);
        return p;
    }
}
