/*
 * Shared base that subscribes each channel to the default EventBus when its view is inflated and
 * unsubscribes it in finish(). Subclasses supply the layout, root and checkbox ids. The root
 * starts hidden, and selection state lives in the checkbox.
 */
package com.quavitia.plane2.ui.fragment.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.ui.fragment.BaseFragment;

import de.greenrobot.event.EventBus;

public abstract class PayChannelBase implements PayChannel {

    protected ViewGroup parent;
    protected CheckBox checkBox;
    protected BaseFragment fragment;
    protected PlanePayChannelFragment.PayChannelType channelType;
    protected View root;
    protected Plane2stCheckPrice checkPrice;

    protected abstract int getLayoutId();
    protected abstract int getCheckBoxId();
    protected abstract int getRootId();

    @Override
    public void inflateView(ViewGroup parent) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        this.parent = parent;

        // The layout is attached to parent, and both views are looked up in parent, so channels
        // that share a parent need distinct ids or the first match is used.
        LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent);
        root = parent.findViewById(getRootId());
        checkBox = (CheckBox) parent.findViewById(getCheckBoxId());
        // Stays hidden until a subclass decides the channel is available.
        root.setVisibility(View.GONE);
    }

    public View getRootView(){
        return root;
    }

    @Override
    public void setOnChannelClickListener(View.OnClickListener listener){
        checkBox.setOnClickListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void finish(){
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

}
