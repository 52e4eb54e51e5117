/*
 * Shows the pay channel selection screen. It keeps one handler per PayChannelType, inflates each
 * handler into the channel layout, and lets only one channel be checked at a time when rows are
 * clicked. setCheckPrice must be called before initData, because dispatchPayParams hands that
 * price and a shared job queue to every handler and then runs any jobs they queued through
 * TaskRunner. Support replies move the selection to the supported channel that comes earliest in
 * enum order. The bank code layout is visible only while BANK is selected.
 */
package com.quavitia.plane2.ui.fragment.pay;

import android.os.Bundle;
import net.duohuo.dhroid.ioc.ann.InjectView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.eventbus.pay.PayChannnelSupportEvent;
import com.quavitia.plane2.ui.fragment.BaseFragment;
import com.quavitia.plane2.utils.TaskRunner;
import com.quavitia.plane2.utils.UiCallbackRunnable;
import com.quavitia.dalritec.plane.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import de.greenrobot.event.EventBus;

/**
 * 支付方式选择
 */
public class PlanePayChannelFragment extends BaseFragment implements View.OnClickListener {
	@InjectView(id = R.id.mCountDownLabel)
	private TextView countDownLabel;
	@InjectView(id = R.id.paychannelselection)
	private LinearLayout channelLayout;

	private Spanned tipText;
	private Plane2stCheckPrice checkPrice;
	private PayChannelType selectedChannel;
	private Bundle arguments;
	public enum PayChannelType {
		/**
		 * Declaration order is the selection priority in onEventMainThread, where a lower ordinal
		 * wins.
		 */
		FAVORABLE("favorable"), BANK("bank"), ALIPAY("alipay"), WX_PAY("wxpay");

		private String code;

		PayChannelType(String code) {
			this.setCode(code);
		}

		public void setCode(String code) {
			this.code = code;
		}
	}

	/**
	 * Insertion order in initContent fixes the order in which channels are inflated and receive
	 * params.
	 */
	private LinkedHashMap<PayChannelType, PayChannel> channelHandlers = new LinkedHashMap<PayChannelType, PayChannel>();

	@Override
	public void initContent(Bundle savedInstanceState) {
		setLayoutResId(R.layout.fragment_plane_pay_channel);

		channelHandlers.put(PayChannelType.FAVORABLE, new FavorablePayChannel(this));
		channelHandlers.put(PayChannelType.BANK, new BankPayChannel(this));
		channelHandlers.put(PayChannelType.ALIPAY, new AlipayChannelFragment(this));
		channelHandlers.put(PayChannelType.WX_PAY, new WxPayChannel(this));
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Alipay is the starting selection until support events arrive.
		selectedChannel = PayChannelType.ALIPAY;

		// The guard is needed because dispatchPayParams also registers, and EventBus throws if an
		// object is registered twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		for (Entry<PayChannelType, PayChannel> entry : channelHandlers.entrySet()) {
			PayChannel channel = entry.getValue();
			if (channel != null) {
				channel.inflateView(channelLayout);
				channel.setOnChannelClickListener(this);
			}
		}

		// If setCheckPrice was not called first, checkPrice is null and no params reach the
		// channels.
		dispatchPayParams();

		tipText = Html.fromHtml("为避免订单失效，建议您在<font color=red>30</font>分钟内完成支付。");
		countDownLabel.setText(tipText);
	}

	public void dispatchPayParams() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		if (checkPrice != null) {
			// The queue is shared by all channels, so any of them can add work during setParams.
			Queue<UiCallbackRunnable> queue = new LinkedBlockingDeque<UiCallbackRunnable>();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("plane2stCheckPrice", checkPrice);
			params.put("jobQueue", queue);

			for (Entry<PayChannelType, PayChannel> entry : channelHandlers.entrySet()) {
				PayChannel channel = entry.getValue();
				if (channel != null) {
					channel.setParams(params);
				}
			}
			// The runner starts only when at least one channel queued a job.
			if (!queue.isEmpty()) {
				TaskRunner.runTasksWithProgress(AppContextUtils.getCurrentActivity(), queue, true, "");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.channel_favorable_container:
			selectChannel(channelHandlers.get(PayChannelType.FAVORABLE));
			getBankLayout().setVisibility(View.GONE);
			break;
		case R.id.channel_bank_container:
			PayChannel bankChannel = channelHandlers.get(PayChannelType.BANK);
			if (bankChannel != null) {
				selectChannel(channelHandlers.get(PayChannelType.BANK));
				// After selection, the bank code list follows the bank channel's checked state.
				if (bankChannel.isChecked()) {
					getBankLayout().setVisibility(View.VISIBLE);
				} else {
					getBankLayout().setVisibility(View.GONE);
				}
			}
			break;
		case R.id.channel_alipay:
			selectChannel(channelHandlers.get(PayChannelType.ALIPAY));
			getBankLayout().setVisibility(View.GONE);
			break;
		case R.id.channel_wx:
			selectChannel(channelHandlers.get(PayChannelType.WX_PAY));
			getBankLayout().setVisibility(View.GONE);
			break;
		}
	}

	private LinearLayout getBankLayout() {
		// The cast relies on the BANK entry being the BankPayChannel put there in initContent.
		return ((BankPayChannel) (channelHandlers.get(PayChannelType.BANK))).getBankCodeLayout();
	}

	private void selectChannel(PayChannel channel) {
		channel.isChecked();
		// Clearing every channel before checking the chosen one leaves only that channel checked.
		setChannelsActive(false);
		channel.setChecked(true);
	}

	private void setChannelsActive(boolean active) {
		for (Entry<PayChannelType, PayChannel> entry : channelHandlers.entrySet()) {
			PayChannel channel = entry.getValue();
			if (channel != null) {
				channel.setChecked(active);
			}
		}
	}

	public void onEventMainThread(PayChannnelSupportEvent payEvent) {
		PayChannelType channelType = payEvent.getPayChannelType();

		if (payEvent.isSupport()) {
			// The selection keeps the lower ordinal. Example: with ALIPAY (2) selected, a
			// supported BANK (1) becomes the selection, and a later WX_PAY (3) leaves BANK in
			// place. Unsupported events change nothing.
			selectedChannel = selectedChannel.ordinal() <= channelType.ordinal() ? selectedChannel : channelType;

			setChannelsActive(false);
			channelHandlers.get(selectedChannel).setChecked(true);
			if (PayChannelType.BANK == selectedChannel) {
				getBankLayout().setVisibility(View.VISIBLE);
			} else {
				getBankLayout().setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (Entry<PayChannelType, PayChannel> entry : channelHandlers.entrySet()) {
			PayChannel channel = entry.getValue();
			if (channel != null) {
				// Each channel handler is given the chance to release its own resources.
				channel.finish();
			}
		}
	}

	public void setCheckPrice(Plane2stCheckPrice checkPrice, Bundle arguments) {
		this.checkPrice = checkPrice;
		this.arguments = arguments;
	}

	public TripType getOrderType(){
		// Needs the arguments set by setCheckPrice. A missing orderType defaults to ONEWAY, and
		// only the exact ROUND string yields ROUND; any other value becomes ONEWAY.
		String strType = arguments
				.getString("orderType") != null ? arguments.getString("orderType")
						: TripType.ONEWAY.toString();
		return TripType.ROUND
				.toString().equals(strType) ? TripType.ROUND
						: TripType.ONEWAY;
	}

	public Bundle getPayArguments() {
		return arguments;
	}
}
