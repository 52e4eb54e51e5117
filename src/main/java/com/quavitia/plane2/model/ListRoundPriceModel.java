/*
 * Round-trip price row for a list: adds outbound and return cabin name and code to ListPriceModel,
 * and updateEventData converts RoundOTABean results into these rows.
 */
package com.quavitia.plane2.model;

import com.quavitia.plane2.bean.round.RoundOTABean;
import com.quavitia.plane2.utils.StringUtils;

import java.util.ArrayList;

/**
 * 同一航段列表的价格视图类
 *
 */
public class ListRoundPriceModel extends ListPriceModel {
	/**
	 * 去程舱位名
	 */
	private String goCabinName;

	/**
	 * 去程舱位码
	 */
	private String goCabinCode;

	/**
	 * 返程舱位名
	 */
	private String backCabinName;

	/**
	 * 返程舱位码
	 */
	private String backCabinCode;

	public String getGoCabinName() {
		return goCabinName;
	}

	public void setGoCabinName(String goCabinName) {
		this.goCabinName = goCabinName;
	}

	public String getGoCabinCode() {
		return goCabinCode;
	}

	public void setGoCabinCode(String goCabinCode) {
		this.goCabinCode = goCabinCode;
	}

	public String getBackCabinName() {
		return backCabinName;
	}

	public void setBackCabinName(String backCabinName) {
		this.backCabinName = backCabinName;
	}

	public String getBackCabinCode() {
		return backCabinCode;
	}

	public void setBackCabinCode(String backCabinCode) {
		this.backCabinCode = backCabinCode;
	}

	/**
	 * Returns null, not an empty list, for null or empty input; otherwise it builds one row per
	 * bean, in input order.
	 */
	public static ArrayList<ListRoundPriceModel> updateEventData(
			ArrayList<RoundOTABean> date) {
		ArrayList<ListRoundPriceModel> eventData = null;
		if (date == null || date.size() == 0) {
			return eventData;
		} else {
			eventData = new ArrayList<>();
		}

		for (RoundOTABean me : date) {
			ListRoundPriceModel lpm = new ListRoundPriceModel();
			// Price strings are parsed through StringUtils.str2float with 0 as its second
			// argument; the discount is copied as given.
			lpm.setPrice(StringUtils.str2float(me.getPrice(), 0));
			lpm.setDiscount(me.getDis());
			lpm.setInsurancePrice(StringUtils.str2float(me.getInsurancePrice(),
					0));

			// Cabin name comes from seatSpace and cabin code from cb, with the forward segment as
			// the go leg and the backward segment as the return leg.
			lpm.setGoCabinName(me.getForwardSegment().getSeatSpace());
			lpm.setGoCabinCode(me.getForwardSegment().getCb());
			lpm.setBackCabinName(me.getBackwardSegment().getSeatSpace());
			lpm.setBackCabinCode(me.getBackwardSegment().getCb());

			// Each row gets its own OTAModel holding only the bean's name and sign.
			OTAModel otaModel = new OTAModel();
			otaModel.setName(me.getName());
			otaModel.setSign(me.getSign());
			lpm.setOta(otaModel);

			eventData.add(lpm);
		}

		return eventData;
	}

}
