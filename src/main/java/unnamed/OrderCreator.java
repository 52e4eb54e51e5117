/*
 * A Parcelable creator that rebuilds an Order through its Parcel constructor and makes Order
 * arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.plane.bean.Order;

public class OrderCreator implements Parcelable.Creator<Order> {

    @Override
    public Order createFromParcel(Parcel source) {
        return new Order(source);
    }

    @Override
    public Order[] newArray(int size) {
        return new Order[size];
    }
}
