/*
 * Has no storage of its own: receivers are derived from the AccountDao contacts and written back
 * by editing a contact's addresses. Each public method opens its own AccountDao and closes it
 * before returning. A receiver is matched to its address by contact cid plus the province, city,
 * county and detail texts; the postcode is not compared.
 */
package unnamed;

import android.content.Context;

import com.quavitia.dalritec.plane.bean.Contacts;
import com.quavitia.dalritec.plane.bean.Receiver;

import java.util.ArrayList;

/**
 * The receivers of itinerary receipts are the user's contacts' postal addresses: one receiver per
 * address, named and reached as its contact.
 */
public final class ReceiverStore {

    private ReceiverStore() {
    }

    public static ArrayList<Receiver> getReceivers(Context context) {
        ArrayList<Receiver> receivers = new ArrayList<Receiver>();
        AccountDao dao = new AccountDao(context);
        dao.open();
        for (Contacts contact : dao.getContactsList()) {
            for (Address address : contact.getAddresses()) {
                Receiver r = new Receiver();
                r.setContactscid(contact.getCid());
                r.setName(contact.getName());
                r.setPhonenum(contact.getPhonenum());
                r.setAddsheng(Address.getProvince(address));
                r.setAddshi(Address.getCity(address));
                r.setAddxian(Address.getCounty(address));
                r.setAddother(Address.getOther(address));
                r.setPostcode(Address.getPostcode(address));
                // Joined without separators, e.g. province + city + county + detail as one string.
                r.setAddress(r.getAddsheng() + r.getAddshi() + r.getAddxian() + r.getAddother());
                receivers.add(r);
            }
        }
        dao.close();
        return receivers;
    }

    private static Address addressOf(Receiver r) {
        Address a = new Address();
        Address.setProvince(a, r.getAddsheng());
        Address.setCity(a, r.getAddshi());
        Address.setCounty(a, r.getAddxian());
        Address.setOther(a, r.getAddother());
        Address.setPostcode(a, r.getPostcode());
        return a;
    }

    private static boolean sameAddress(Address a, Receiver r) {
        return Address.getProvince(a).equals(r.getAddsheng()) && Address.getCity(a).equals(r.getAddshi())
                && Address.getCounty(a).equals(r.getAddxian()) && Address.getOther(a).equals(r.getAddother());
    }

    /**
     * Stores the receiver (replacing old, when it was edited) with the contact of its name and
     * phone, made when there is none.
     */
    public static void save(Context context, Receiver old, Receiver receiver) {
        AccountDao dao = new AccountDao(context);
        dao.open();
        // The old address is removed first, so an edit ends with only the new address, even when
        // the contact stays the same.
        if (old != null) {
            remove(dao, old);
        }
        Contacts owner = null;
        for (Contacts c : dao.getContactsList()) {
            // There is no break, so when several contacts share the name and phone, the last one
            // in the list is used.
            if (c.getName().equals(receiver.getName()) && c.getPhonenum().equals(receiver.getPhonenum())) {
                owner = c;
            }
        }
        boolean isNew = owner == null;
        if (isNew) {
            owner = new Contacts();
            owner.setName(receiver.getName());
            owner.setPhonenum(receiver.getPhonenum());
            owner.setSyncflag("n");
        }
        owner.updateAddress(null, addressOf(receiver));
        receiver.setContactscid(owner.getCid());
        if (isNew) {
            dao.insertJSONBean(owner);
        } else {
            dao.updateJSONBean(owner);
        }
        dao.close();
    }

    public static void delete(Context context, Receiver receiver) {
        AccountDao dao = new AccountDao(context);
        dao.open();
        remove(dao, receiver);
        dao.close();
    }

    private static void remove(AccountDao dao, Receiver receiver) {
        for (Contacts c : dao.getContactsList()) {
            // Only the contact whose cid equals the receiver's contactscid is touched; a cid that
            // matches no contact removes nothing.
            if (!c.getCid().equals(receiver.getContactscid())) {
                continue;
            }
            // A copy is walked so that deleting from the contact cannot disturb the loop.
            for (Address a : new ArrayList<Address>(c.getAddresses())) {
                if (sameAddress(a, receiver)) {
                    c.deleteAddress(a);
                }
            }
            // The matching contact is written back even when none of its addresses matched.
            dao.updateJSONBean(c);
        }
    }
}
