/*
 * Contract that each cashier payment channel follows: build its view into a parent, take order
 * parameters, track selection, route clicks and release itself.
 */
package com.quavitia.plane2.ui.fragment.pay;

import android.view.View;
import android.view.ViewGroup;

public interface PayChannel {

    public void inflateView(ViewGroup parent);

    public void setParams(Object params);

    public void setChecked(boolean checked);

    public boolean isChecked();

    public void setOnChannelClickListener(View.OnClickListener listener);

    public void finish();

}
