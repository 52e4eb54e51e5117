/*
 * Parcelable creator for Receiver: it rebuilds one through Receiver's Parcel constructor and makes
 * typed arrays for Android's unparcelling.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.plane.bean.Receiver;

public class ReceiverCreator implements Parcelable.Creator<Receiver> {

    @Override
    public Receiver createFromParcel(Parcel source) {
        return new Receiver(source);
    }

    @Override
    public Receiver[] newArray(int size) {
        return new Receiver[size];
    }
}
