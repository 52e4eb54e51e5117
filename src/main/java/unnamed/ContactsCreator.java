/*
 * Rebuilds Contacts objects from a Parcel by handing the parcel to the Contacts constructor, and
 * makes typed arrays for the Parcelable machinery.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.plane.bean.Contacts;

public class ContactsCreator implements Parcelable.Creator<Contacts> {

    @Override
    public Contacts createFromParcel(Parcel source) {
        return new Contacts(source);
    }

    @Override
    public Contacts[] newArray(int size) {
        return new Contacts[size];
    }
}
