/*
 * Rebuilds Account objects from a Parcel through Account's Parcel constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.plane.bean.Account;

public class AccountCreator implements Parcelable.Creator<Account> {

    @Override
    public Account createFromParcel(Parcel source) {
        return new Account(source);
    }

    @Override
    public Account[] newArray(int size) {
        // Returns an array of nulls of the given size.
        return new Account[size];
    }
}
