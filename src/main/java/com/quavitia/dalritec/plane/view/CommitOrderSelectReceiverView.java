/*
 * Shows who receives the mailed itinerary: a tip bar, an add/change button and a detail row with
 * name, phone, address and a price. setReceiverDetail decides from the flight detail whether
 * mailing is offered and stores that in expressAvailable, which updateReceiver checks before
 * accepting any receiver. The detail row's delete button goes through one internal listener that
 * replaces the receiver with a new one, then forwards the click to the caller's listener.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.dalritec.plane.bean.Receiver;

import unnamed.AppUtils;
import unnamed.FlightDetailParams;

public class CommitOrderSelectReceiverView extends LinearLayout {

	private LinearLayout rootLayout;
	private View tipBar;
	private TextView tipText;
	private Button addButton;
	private RelativeLayout detailLayout;
	private TextView nameText;
	private TextView phoneText;
	private TextView addressText;
	private Button deleteButton;
	private PriceView amountView;

	private Receiver receiver;

	/**
	 * True until setReceiverDetail says otherwise, so updateReceiver accepts receivers even before
	 * any flight detail is set.
	 */
	private boolean expressAvailable = true;
	private View.OnClickListener deleteListener;
	private View.OnClickListener itemDeleteListener = new ReceiverDeleteClickListener(
			this);

	public CommitOrderSelectReceiverView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
	}

	public CommitOrderSelectReceiverView(Context context) {
		super(context);

		initViews(context);
	}

	public static View.OnClickListener getDeleteListener(CommitOrderSelectReceiverView v) {
		return v.deleteListener;
	}

	private void initViews(Context context) {
		receiver = new Receiver();
		setOrientation(LinearLayout.VERTICAL);

		rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				2130903046, null);
		addView(rootLayout);

		tipBar = rootLayout
				.findViewById(R.id.commit_order_receiver_view_tip_bar_id);
		tipText = (TextView) rootLayout
				.findViewById(R.id.commit_order_receiver_view_tip_bar_text_id);
		addButton = (Button) rootLayout
				.findViewById(R.id.commit_order_receiver_view_addbutton_id);
		nameText = (TextView) rootLayout
				.findViewById(R.id.commit_order_receiver_name_text_id);
		phoneText = (TextView) rootLayout
				.findViewById(R.id.commit_order_receiver_phone_text_id);
		addressText = (TextView) rootLayout
				.findViewById(R.id.commit_order_receiver_address_text_id);
		amountView = (PriceView) rootLayout
				.findViewById(R.id.commit_order_receiver_amount_text_id);
		amountView.setPriceSize(15);

		deleteButton = (Button) rootLayout
				.findViewById(R.id.commit_order_receiver_detail_layout_delete_button_id);
		deleteButton.setOnClickListener(itemDeleteListener);

		detailLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.commit_order_contacts_detail_layout_id);
		// Hidden until a receiver whose name, phone and address are all non-empty is accepted.
		detailLayout.setVisibility(View.GONE);
	}

	public Receiver getReceiver() {
		return receiver;
	}

	public void setAddReceiverClickListener(View.OnClickListener listener) {
		addButton.setOnClickListener(listener);
	}

	public void setDeleteReceiverClickListener(View.OnClickListener listener) {
		deleteListener = listener;
	}

	/**
	 * Only express type 1 enables mailing; a null detail or any other type disables it. The flag
	 * is set before updateReceiver is called, so that call takes its else branch, resets to a new
	 * Receiver and hides the row, dropping any receiver chosen earlier.
	 */
	public void setReceiverDetail(FlightDetailParams flightDetail) {
		if (flightDetail != null && flightDetail.getOtaExpressType() == 1) {
			// show address info
			expressAvailable = true;
			tipBar.setVisibility(View.VISIBLE);
			tipText.setText("(需要另付快递费)");
			addButton.setVisibility(View.VISIBLE);
		} else {
			// hide address info
			expressAvailable = false;
			// INVISIBLE keeps the bar's and button's space in the layout, unlike GONE.
			tipBar.setVisibility(View.INVISIBLE);
			tipText.setText("本次航班不提供行程单邮寄服务");
			addButton.setVisibility(View.INVISIBLE);
			updateReceiver(new Receiver());
		}
	}

	/**
	 * A receiver is accepted only while mailing is available. Otherwise, and also for null, the
	 * stored receiver becomes a new Receiver and the row is hidden, so unlike the contacts view a
	 * null argument discards the previous receiver.
	 */
	public void updateReceiver(Receiver receiver) {
		if (expressAvailable && receiver != null) {
			this.receiver = receiver;
			nameText.setText(this.receiver.getName());
			phoneText.setText(this.receiver.getPhonenum());
			addressText.setText(this.receiver.getAddress());
			// The price is written before the visibility check, so it is set even when the row
			// ends up hidden.
			amountView.setPrice(this.receiver.getAmount());

			if (AppUtils.isEmpty(this.receiver.getName())
					|| AppUtils.isEmpty(this.receiver.getPhonenum())
					|| AppUtils.isEmpty(this.receiver.getAddress())) {
				detailLayout.setVisibility(View.GONE);
			} else {
				detailLayout.setVisibility(View.VISIBLE);
			}
		} else {
			this.receiver = new Receiver();
			detailLayout.setVisibility(View.GONE);
		}

		// this.receiver cannot be null here, since both branches assign it; the label depends only
		// on whether a name is set.
		addButton
				.setText(this.receiver != null
						&& !AppUtils.isEmpty(this.receiver.getName()) ? "更改"
						: "添加");
	}

	/** Clears the receiver (no receipt is posted), then tells the order form. */
	private static class ReceiverDeleteClickListener implements View.OnClickListener {
		private final CommitOrderSelectReceiverView view;

		ReceiverDeleteClickListener(CommitOrderSelectReceiverView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			boolean available = view.expressAvailable;
			// Goes through updateReceiver, so a new Receiver replaces the stored one, and the row
			// shows only if that receiver has name, phone and address.
			view.updateReceiver(new Receiver());
			view.expressAvailable = available;
			// The outside listener runs after the receiver is replaced and receives the delete
			// button as its view.
			if (view.deleteListener != null) {
				view.deleteListener.onClick(v);
			}
		}
	}
}
