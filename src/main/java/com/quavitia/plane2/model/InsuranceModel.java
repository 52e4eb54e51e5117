/*
 * Insurance option built from an OTADetail insurance entry. The constructor copies id, type,
 * names, description and limit, converts the price string to a float and turns the count list into
 * an int array. Equality depends only on the id, and InsuranceTypeEnum maps the type codes aai and
 * fdi to display names.
 */
package com.quavitia.plane2.model;

import com.quavitia.plane2.bean.OTADetail;
import com.quavitia.plane2.utils.StringUtils;

import java.io.Serializable;

public class InsuranceModel implements Serializable {

	// 保险索引号
	private String id;

	// 保险类型(fdi：delay，aai：aviation)
	private String type;

	// 保险类型名称
	private String typeName;

	// 保险名称
	private String name;

	// 描述信息
	private String description;

	// 索赔限额
	private String limit;

	// 单价(已解析)
	private float price;

	// 默认数量
	private int defaultCount;

	// 可购买数量列表
	private int[] countList;

	public InsuranceModel(OTADetail.OTADetailInsuranceNew insurance) {
		this.id = insurance.getId();
		this.type = insurance.getInsType();
		this.typeName = insurance.getInsuranceName();
		this.name = insurance.getName();
		this.description = insurance.getDescription();
		this.limit = insurance.getLimit();
		// Price arrives as a string; StringUtils.str2float is given 0 as its second argument.
		this.price = StringUtils.str2float(insurance.getPrice(), 0);
		this.defaultCount = insurance.getDefaultCount();

		// countList stays null when the source list is null or empty, so readers must check for
		// null.
		if (insurance.getCount() != null) {
			int size = insurance.getCount().size();
			if (size > 0) {
				int i = 0;
				this.countList = new int[size];
				for (Integer count : insurance.getCount()) {
					countList[i] = count;
					i++;
				}
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getDefaultCount() {
		return defaultCount;
	}

	public void setDefaultCount(int defaultCount) {
		this.defaultCount = defaultCount;
	}

	public int[] getCountList() {
		return countList;
	}

	public void setCountList(int[] countList) {
		this.countList = countList;
	}

	/**
	 * Two models are equal when their ids are equal; a null argument, or one that is not an
	 * InsuranceModel (the cast fails), gives false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if (o != null) {
			InsuranceModel ins = null;
			try {
				ins = (InsuranceModel) o;
			} catch (Exception e) {
				return isEquals;
			}
			isEquals = this.id.equals(ins.getId());
		}

		return isEquals;
	}

	public static class InsuranceTypeEnum {

		// 航意险
		public static final String AAI = "aai";

		// 延误险
		public static final String FDI = "fdi";

		/**
		 * Switches on the string: aai gives 航意险, fdi gives 延误险, anything else gives 未知险种; a null
		 * type throws NullPointerException from the switch.
		 */
		public static String getNameByType(String type) {
			String name = "";
			switch (type) {
			case AAI:
				name = "航意险";
				break;
			case FDI:
				name = "延误险";
				break;
			default:
				name = "未知险种";
				break;
			}
			return name;
		}

	}

}
