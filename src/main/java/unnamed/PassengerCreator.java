/*
 * A Parcelable creator that rebuilds a Passenger through its Parcel constructor and makes
 * Passenger arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.plane.bean.Passenger;

public class PassengerCreator implements Parcelable.Creator<Passenger> {

    @Override
    public Passenger createFromParcel(Parcel source) {
        return new Passenger(source);
    }

    @Override
    public Passenger[] newArray(int size) {
        return new Passenger[size];
    }
}
