/*
 * Shows the accident-insurance row of a passenger form, where the user picks how many insurance
 * copies to buy. initView builds a map from copy count to display label and sets the starting
 * count. It also wires the title icon to open a dialog describing the "aai" insurance, and wires
 * the row to open a picker over that map. A pick may show a toast comparing the packaged and
 * unpackaged fare for the passenger type last pushed in through updateType, then stores the count
 * through setData. refreshView turns the stored count back into its label.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.bean.OTADetail;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.ui.activity.PlaneContactManagerActivity;
import com.quavitia.plane2.module.checkprice.PlaneOrderManager;
import com.quavitia.plane2.module.checkprice.order.Plane1StOrderCheckPriceExecuteImpl;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;
import com.quavitia.plane2.ui.activity.dialog.PlaneInsuranceDialogActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.dalritec.plane.R;

import java.util.List;

public class PlanePassengerInsuranceLabelHolder
		extends PlanePassengerLabelHolder<Integer> implements PlanePassengerTypeLabelHolder.TypeChangeListener {
	/**
	 * Check-price result read once in initView; the picker callback compares its fares only when
	 * it is non-null.
	 */
	private Plane1stCheckPrice plane1stCheckPrice;
	private static boolean OTA_HAS_INSURANCE = false;
	/**
	 * Keys are copy counts as strings, values are labels; the picker returns a key and refreshView
	 * looks labels up by String.valueOf(count).
	 */
	private ArrayMap<String, String> insuranceList;
	/**
	 * Passenger type set by updateType; the picker callback treats 0 as adult and 1 as child, and
	 * any other value shows no fare toast.
	 */
	private int type = 0;
	double time;

	@Override
	protected void initView() {
		level = 1;
		type = 0;
		time = System.currentTimeMillis();
		mRightIcon.setVisibility(View.GONE);
		mTitleIcon.setImageResource(R.drawable.bg_plane_question_selector);
		mTitle.setText("意外险");
		int defaultNo = 1;// 默认投保份数
		insuranceList = new ArrayMap<String, String>();
		insuranceList.put(String.valueOf(0), "0份");
		String price = "";
		plane1stCheckPrice = PlaneOrderManager.getInstance().getPlane1stCheckPrice();
		if (Plane1StOrderCheckPriceExecuteImpl.getInstance().getMode() >= 12) {
			if (PlaneOrderManager.getInstance().getPlane1stCheckPrice() != null) {

			}
		}
		// A second option for one copy is added only when price is non-empty and not "no";
		// otherwise the map holds only the 0-copy entry.
		if (!TextUtils.isEmpty(price)) {

			if (price.equals("no")) {
			} else {
				insuranceList.put(String.valueOf(1), price + "/1份");
			}

		}

		// Goes through the overridden setData, so while OTA_HAS_INSURANCE is false the stored
		// count is 0 rather than 1.
		setData(defaultNo);
		// Needs a check-price result whose insurance map holds a non-empty "aai" list; a missing
		// map entry or an empty list throws here, before any listener is set.
		final OTADetail.OTADetailInsuranceNew insuranceNew = (OTADetail.OTADetailInsuranceNew) ((List) PlaneOrderManager.getInstance()
				.getPlane1stCheckPrice().getInsuranceNewMap().get("aai")).get(0);
		mTitleIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtils.makeToast("航空意外险").show();
				Intent intent = new Intent();
				intent.setClass(UIUtils.getContext(), PlaneInsuranceDialogActivity.class);
				String info = String.format("航意险名字:%s\n航意险描述:%s\n航意险上限:%s\n航意险金额:%s", insuranceNew.getName(),
						insuranceNew.getDescription(), insuranceNew.getLimit(), insuranceNew.getAmount());
				KxMobclickAgent.onEvent(PlaneContactManagerActivity.pagetype, "formpage_add_insuranceDescription");
				intent.putExtra("toast_text", info);
				UIUtils.getForegroundActivity().startActivity(intent);
			}
		});

		getView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PickerDialogs.createPickerDialog(insuranceList, new PickerDialogs.ItemSelectedListener<String>() {
					@Override
					public void onItemSelected(String key) {
						// Any count above 0 counts as buying insurance, which decides between the
						// discount toast and the discount-lost toast.
						boolean hasInsurance = Integer.parseInt(key) > 0 ? true : false;
						// A toast appears only when the packaged fare differs from the unpackaged
						// fare for this type. For example, if the unpackaged adult fare is 500 and
						// the packaged fare is 480, picking 1 copy reports a drop from 500 to 480,
						// and picking 0 reports a return to 500.
						if (plane1stCheckPrice != null) {
							// 0 成人, 1 儿童
							if (type == 0 && !plane1stCheckPrice.getPrice()
									.getAdultprice().equals(plane1stCheckPrice.getPrice().getAdultnopackageprice())) {
								if (hasInsurance) {
									ToastUtils.makeToast("买保险享优惠套餐价，机票价格由￥"
											+ plane1stCheckPrice.getPrice().getAdultnopackageprice() + "优惠至￥"
											+ plane1stCheckPrice.getPrice().getAdultprice() + "。每份保险最高赔付"
											+ plane1stCheckPrice.getOta().getInsurance().getLimit() + "元").show();
								} else {
									ToastUtils.makeToast("买保险享优惠套餐价，选择0份保险将无法享受优惠了，机票价格由￥"
											+ plane1stCheckPrice.getPrice().getAdultprice() + "恢复为￥"
											+ plane1stCheckPrice.getPrice().getAdultnopackageprice()).show();
								}
							} else if (type == 1 && !plane1stCheckPrice
									.getPrice().getChildprice().equals(plane1stCheckPrice.getPrice().getChildnopackageprice())) {
								if (hasInsurance) {
									ToastUtils.makeToast("买保险享优惠套餐价，机票价格由￥"
											+ plane1stCheckPrice.getPrice().getChildnopackageprice() + "优惠至￥"
											+ plane1stCheckPrice.getPrice().getChildprice() + "。每份保险最高赔付"
											+ plane1stCheckPrice.getOta().getInsurance().getLimit() + "元").show();
								} else {
									ToastUtils.makeToast("买保险享优惠套餐价，选择0份保险将无法享受优惠了，机票价格由￥"
											+ plane1stCheckPrice.getPrice().getChildprice() + "恢复为￥"
											+ plane1stCheckPrice.getPrice().getChildnopackageprice()).show();
								}
							}
						}
						// The count is stored whether or not a toast was shown, and it still
						// passes through the OTA_HAS_INSURANCE guard.
						setData(Integer.parseInt(key));
					}
				}, String.valueOf(getData())).show();
			}
		});
	}

	@Override
	public void setData(Integer data) {
		// Forces the value to 0 whenever OTA_HAS_INSURANCE is false, whatever the caller passed.
		super.setData(!OTA_HAS_INSURANCE ? Integer.valueOf(0) : data);
	}

	@Override
	public void refreshView(Integer data) {
		// A count with no map entry, such as 1 when no price option was added, gets a null label.
		mContentLabel.setText(insuranceList.get(String.valueOf(data)));
	}

	@Override
	public void updateType(int type) {
		// Only records the type; the new value is first used at the next picker selection.
		this.type = type;
	}
}
