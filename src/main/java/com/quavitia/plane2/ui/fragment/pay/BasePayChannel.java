/*
 * Shared base for payment options. Subclasses supply the layout, row and checkbox ids, and
 * initView inflates the layout into the given container, finds the row and checkbox, and hides the
 * row. The object registers itself on the default EventBus there so subclass event handlers run,
 * and finish unregisters it. Both calls check registration first, so calling either one again does
 * nothing.
 */
package com.quavitia.plane2.ui.fragment.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.ui.fragment.BaseFragment;

import de.greenrobot.event.EventBus;

public abstract class BasePayChannel implements IPayChannel {

	protected PlanePayChannelFragment.PayChannelType channelType;
	protected View channelView;
	protected CheckBox channelCheckBox;
	protected BaseFragment fragment;

	/**
	 * Second-stage price check result, stored by a subclass's querySupport and null until then.
	 */
	protected Plane2stCheckPrice plane2stCheckPrice;

	protected ViewGroup mainView;

	/* 初始化布局 */
	@Override
	public void initView(ViewGroup pay_channel_container) {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mainView = pay_channel_container;
		LayoutInflater inflater = LayoutInflater.from(pay_channel_container.getContext());
		// The container is the inflation root, so the layout is added to it and the ids are looked
		// up through it. Until this runs, the row and checkbox are null.
		inflater.inflate(getLayoutId(), pay_channel_container);
		channelView = pay_channel_container.findViewById(getChannelViewId());
		channelCheckBox = (CheckBox) pay_channel_container.findViewById(getCheckBoxId());
		channelView.setVisibility(View.GONE);
	}

	/* 初始化布局后获取支付方式View */
	@Override
	public View getView() {
		return channelView;
	}

	/* 设置支付方式选中框的OnClickListener, */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		channelCheckBox.setOnClickListener(l);
	}

	/* 根据布局初始化布局ID */
	protected abstract int getLayoutId();

	/* 获取选中框Checkbox的id */
	protected abstract int getCheckBoxId();

	/* 获取支付方式view的id */
	protected abstract int getChannelViewId();

	/* 设置是否选中 */
	@Override
	public void setChecked(boolean checked) {
		channelCheckBox.setChecked(checked);
	}

	/* 是否已经选中 */
	@Override
	public boolean isChecked() {
		return channelCheckBox.isChecked();
	}

	/* 是否可见 */
	@Override
	public boolean isVisible() {
		return getView().getVisibility() == View.VISIBLE;
	}
	
	/* 注销事件监听 */
	@Override
	public void finish(){
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
	}

}
