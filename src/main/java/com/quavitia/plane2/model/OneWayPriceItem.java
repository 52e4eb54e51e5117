/*
 * One-way offer that adds seat space and cb to the base fields. fromBeans converts each OTABean
 * into one item, in list order.
 */
package com.quavitia.plane2.model;

import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.utils.ParseUtils;

import java.util.ArrayList;

/**
 * 单程价格项
 */
public class OneWayPriceItem extends BasePriceItem {
	private String seatSpace; // 舱位
	private String cb;

	public String getSeatSpace() {
		return seatSpace;
	}

	public void setSeatSpace(String seatSpace) {
		this.seatSpace = seatSpace;
	}

	public String getCb() {
		return cb;
	}

	public void setCb(String cb) {
		this.cb = cb;
	}

	public static ArrayList<OneWayPriceItem> fromBeans(ArrayList<OTABean> otaList) {
		// Null or empty input gives null, not an empty list.
		if (otaList == null || otaList.size() == 0) {
			return null;
		}
		ArrayList<OneWayPriceItem> list = new ArrayList<OneWayPriceItem>();
		for (OTABean bean : otaList) {
			OneWayPriceItem item = new OneWayPriceItem();
			// 0 is passed to ParseUtils as the fallback for both the price and the insurance
			// price.
			item.setPrice(ParseUtils.parseFloat(bean.getPrice(), 0));
			item.setDis(bean.getDis());
			item.setInsurancePrice(ParseUtils.parseFloat(bean.getInsurancePrice(), 0));
			item.setSeatSpace(bean.getSeatspaceType());
			item.setCb(bean.getCb());
			// Each item gets a fresh OtaInfo carrying only the bean's name and sign.
			OtaInfo insurance = new OtaInfo();
			insurance.setName(bean.getName());
			insurance.setSign(bean.getSign());
			item.setInsurance(insurance);
			list.add(item);
		}
		return list;
	}
}
