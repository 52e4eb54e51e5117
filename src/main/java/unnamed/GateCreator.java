package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.plane.bean.Gate;

/**
 * Parcelable creator for Gate: rebuilds a Gate through its Parcel constructor and makes typed
 * arrays of the requested size.
 */
public class GateCreator implements Parcelable.Creator<Gate> {

    @Override
    public Gate createFromParcel(Parcel source) {
        return new Gate(source);
    }

    @Override
    public Gate[] newArray(int size) {
        return new Gate[size];
    }
}
