/*
 * Holds one seller's price offer for a single flight, adding cabin name and code to the fields
 * inherited from ListPriceModel. updateEventData turns OTABean records into these models in input
 * order, giving each a new OTAModel that carries only the seller's name and sign.
 */
package com.quavitia.plane2.model;

import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.utils.StringUtils;

import java.util.ArrayList;

/**
 * 单航班OTA列表的价格数据类
 * 
 */
public class ListSinglePriceModel extends ListPriceModel {
	private String cabinName;// 舱位中文
	private String cabinCode;// 舱位代码

	public String getCabinName() {
		return cabinName;
	}

	public void setCabinName(String cabinName) {
		this.cabinName = cabinName;
	}

	public String getCabinCode() {
		return cabinCode;
	}

	public void setCabinCode(String cabinCode) {
		this.cabinCode = cabinCode;
	}

	public static ArrayList<ListSinglePriceModel> updateEventData(
			ArrayList<OTABean> otaBeans) {
		// Empty or missing input returns null rather than an empty list, so callers must check for
		// null.
		if (otaBeans == null || otaBeans.size() == 0) {
			return null;
		}
		ArrayList<ListSinglePriceModel> listModel = new ArrayList<ListSinglePriceModel>();
		for (OTABean otaBean : otaBeans) {
			ListSinglePriceModel model = new ListSinglePriceModel();
			model.setPrice(StringUtils.str2float(otaBean.getPrice(), 0));
			model.setDiscount(otaBean.getDis());
			model.setInsurancePrice(StringUtils.str2float(
					otaBean.getInsurancePrice(), 0));
			model.setCabinName(otaBean.getSeatspaceType());
			model.setCabinCode(otaBean.getCb());
			// Only name and sign are known at this point; other seller details stay null here.
			OTAModel otaModel = new OTAModel();
			otaModel.setName(otaBean.getName());
			otaModel.setSign(otaBean.getSign());
			model.setOta(otaModel);
			listModel.add(model);
		}
		return listModel;
	}
}
