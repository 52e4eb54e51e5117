/*
 * Contract every payment option fulfils: build its row, manage its checkbox and click listener,
 * take price data, and release itself with finish.
 */
package com.quavitia.plane2.ui.fragment.pay;

import android.view.View;
import android.view.ViewGroup;

public interface IPayChannel {

	/* 初始化布局 */
	public void initView(ViewGroup pay_channel_container);

	/* 初始化布局后获取支付方式View */
	public View getView();

	/* 设置支付方式选中框的OnClickListener */
	public void setOnClickListener(View.OnClickListener l);

	/* 设置是否选中 */
	public void setChecked(boolean checked);

	/* 是否已经选中 */
	public boolean isChecked();

	/* 是否可见 */
	public boolean isVisible();

	/* 结束使用该支付方式 */
	public void finish();

	/**
	 * The argument type is left open. The Alipay channel reads a map from it.
	 */
	public void querySupport(Object obj);

}
