/*
 * Round-trip offer that carries seat space and cb for the forward and backward legs on top of the
 * base price fields. fromBeans maps each RoundOTABean to one item, in list order.
 */
package com.quavitia.plane2.model;

import com.quavitia.plane2.bean.round.RoundOTABean;
import com.quavitia.plane2.utils.ParseUtils;

import java.util.ArrayList;

/**
 * 往返价格项
 */
public class RoundTripPriceItem extends BasePriceItem {
	private String forwardSeatSpace;
	private String forwardCb;
	private String backwardSeatSpace;
	private String backwardCb;

	public String getForwardSeatSpace() {
		return forwardSeatSpace;
	}

	public void setForwardSeatSpace(String forwardSeatSpace) {
		this.forwardSeatSpace = forwardSeatSpace;
	}

	public String getForwardCb() {
		return forwardCb;
	}

	public void setForwardCb(String forwardCb) {
		this.forwardCb = forwardCb;
	}

	public String getBackwardSeatSpace() {
		return backwardSeatSpace;
	}

	public void setBackwardSeatSpace(String backwardSeatSpace) {
		this.backwardSeatSpace = backwardSeatSpace;
	}

	public String getBackwardCb() {
		return backwardCb;
	}

	public void setBackwardCb(String backwardCb) {
		this.backwardCb = backwardCb;
	}

	public static ArrayList<RoundTripPriceItem> fromBeans(ArrayList<RoundOTABean> otaList) {
		// Returns null for null or empty input, so callers must check for null rather than for an
		// empty list.
		if (otaList == null || otaList.size() == 0) {
			return null;
		}
		ArrayList<RoundTripPriceItem> list = new ArrayList<RoundTripPriceItem>();
		for (RoundOTABean bean : otaList) {
			RoundTripPriceItem item = new RoundTripPriceItem();
			item.setPrice(ParseUtils.parseFloat(bean.getPrice(), 0));
			item.setDis(bean.getDis());
			item.setInsurancePrice(ParseUtils.parseFloat(bean.getInsurancePrice(), 0));
			// Both segments of each bean must be non-null, since their seat space and cb are read
			// without checks.
			item.setForwardSeatSpace(bean.getForwardSegment().getSeatSpace());
			item.setForwardCb(bean.getForwardSegment().getCb());
			item.setBackwardSeatSpace(bean.getBackwardSegment().getSeatSpace());
			item.setBackwardCb(bean.getBackwardSegment().getCb());
			// The channel info holds only the bean's name and sign; its other fields stay null.
			OtaInfo insurance = new OtaInfo();
			insurance.setName(bean.getName());
			insurance.setSign(bean.getSign());
			item.setInsurance(insurance);
			list.add(item);
		}
		return list;
	}
}
