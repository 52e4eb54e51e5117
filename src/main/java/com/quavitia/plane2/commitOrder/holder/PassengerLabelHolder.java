/*
 * List row for one PassengerInfo. Tapping the row flips the passenger's selected flag along with
 * the checkbox, while tapping the right icon hands the passenger to the OnSelectListener. bindData
 * fills in the name, the child-ticket label for type 1, the card type and number, and an insurance
 * summary. Which insurance codes appear in that summary depends on hasInsurance on the OrderModel
 * passed to the constructor.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.model.InsuranceItem;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.model.PassengerInfo;
import com.quavitia.plane2.ui.activity.holder.BaseHolder;
import com.quavitia.dalritec.plane.R;

public class PassengerLabelHolder extends BaseHolder<PassengerInfo> implements View.OnClickListener {
	/**
	 * May be null, in which case right-icon taps do nothing.
	 */
	private OnSelectListener listener;
	public TextView contentKey1;
	public TextView contentValue0;
	public TextView contentKey0;
	public CheckBox checkBox;
	public TextView subtitleLabel;
	public TextView titleLabel;
	public ImageView rightIcon;

	private OrderModel ticketRule;

	public PassengerLabelHolder(OnSelectListener listener, OrderModel ticketRule) {
		this.listener = listener;
		this.ticketRule = ticketRule;
	}

	@Override
	protected View createView() {
		View view = View.inflate(AppContextUtils.getContext(), R.layout.item_plane_select_passenger_label, null);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		checkBox = (CheckBox) view.findViewById(R.id.mLeftIcon);
		subtitleLabel = (TextView) view.findViewById(R.id.mSubTitleLabel);
		titleLabel = (TextView) view.findViewById(R.id.mTitleLabel);
		rightIcon = (ImageView) view.findViewById(R.id.mRightIcon);
		contentKey0 = (TextView) view.findViewById(R.id.content_key0);
		contentValue0 = (TextView) view.findViewById(R.id.content_value0);
		contentKey1 = (TextView) view.findViewById(R.id.content_key1);
		rightIcon.setOnClickListener(this);

		// The row click and the icon click are kept separate: the row toggles selection, and the
		// icon reports to the listener.
		setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleChecked();
			}
		});
        return view;
	}

    @Override
	protected void initView() {
	}

	@Override
	public void onClick(View v) {
		if (this.listener != null) {
			this.listener.onSelected(getData());
		}
	}

	public void toggleChecked() {
        // The model's flag decides the new state and the checkbox only mirrors it, so bindData can
        // restore the checkbox from isSelected when the row is reused. getData must not be null
        // here.
        boolean checked = !getData().isSelected();
        getData().setSelected(checked);
		checkBox.setChecked(checked);
	}

	@Override
	public void bindData(PassengerInfo data) {
		if (data != null) {
			titleLabel.setText(data.getName());
			if (data.getType() == 1) { //为儿童票
				subtitleLabel.setVisibility(View.VISIBLE);
			    subtitleLabel.setText("儿童票");
			} else {
				subtitleLabel.setVisibility(View.GONE);
			}
			contentKey0.setText(PassengerInfo.CardTypeNames.getCardTypeName(data.getCardType()));
			contentValue0.setText(data.getCardNum());
			// A null price map hides the insurance line. Otherwise the line is shown even when
			// buildCountText returns an empty string.
			if (data.getPriceMap() != null) {
				contentKey1.setVisibility(View.VISIBLE);
				contentKey1.setText(buildCountText(data));
			} else {
                contentKey1.setVisibility(View.GONE);
			}
			checkBox.setChecked(data.isSelected());
		}
	}

	private String buildCountText(PassengerInfo data) {
		String str = "";
		// Each insurance code the order offers adds a space, its name and its count followed by 份,
		// and trim then drops the leading space. For example, if only "aai" is offered with count
		// 2, the result is the aai name followed by "2份".
		if (ticketRule.hasInsurance("aai")) {
			int count = data.getPriceCount("aai");
			str += " " + InsuranceItem.InsuranceCodeNames.nameOfCode("aai") + count + "份";
		}
		if (ticketRule.hasInsurance("fdi")) {
			int count = data.getPriceCount("fdi");
			str += " " + InsuranceItem.InsuranceCodeNames.nameOfCode("fdi") + count + "份";
		}
		return str.trim();
	}


	public interface OnSelectListener {
		void onSelected(PassengerInfo data);
	}
}
