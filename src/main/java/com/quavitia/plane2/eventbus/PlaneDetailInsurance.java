/*
 * Holds insurance details read by Gson from JSON, where each @SerializedName value, not the Java
 * field name, decides which key fills a field. The outer object describes the whole insurance,
 * while forward and backward each hold an optional PlaneRoundDetailInsurance carrying the same
 * keys for one leg plus a purchase state. Both classes implement Serializable, so an instance and
 * its nested legs go through Java serialization together. Changing an annotation value changes the
 * expected JSON key, while renaming a field alone leaves parsing unchanged.
 */
package com.quavitia.plane2.eventbus;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 机票保险(非可变信息)
 *
 */
public class PlaneDetailInsurance implements Serializable {

	/**
	 * This fixed value keeps previously serialized instances readable as long as later field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 3193024345503929749L;

	/**
	 * 附属保险id
	 */
	@SerializedName("insurance_id")
	private String insuranceid;
	/**
	 * 费率
	 */
	@SerializedName("insurance_price")
	private String insuranceprice;

	/**
	 * Gson leaves this at 0 when the JSON has no insurance_count key.
	 */
	@SerializedName("insurance_count")
	private int insurancecount;

	/**
	 * Returns the value parsed from insurance_cost, which the field below holds under the name
	 * insuranceamount.
	 */
	public String getInsuranceamount() {
		return insuranceamount;
	}

	/**
	 * 保险购买所需费用
	 */
	@SerializedName("insurance_cost")
	private String insuranceamount;

	/**
	 * 保险名称
	 */
	@SerializedName("insurance_name")
	private String insurancename;

	/**
	 * Parsed as a JSON array of strings here, whereas the per-leg class reads insurance_sn as a
	 * single string, so the two shapes are not interchangeable.
	 */
	@SerializedName("insurance_sn")
	private List<String> insurancesn;

	/**
	 * 去程保险，可为空
	 */
	@SerializedName("forward")
	private PlaneRoundDetailInsurance forwardInsurance;

	/**
	 * 返程保险，可为空
	 */
	@SerializedName("backward")
	private PlaneRoundDetailInsurance backwardInsurance;

	/**
	 * 去程保险，可为空
	 */
	public PlaneRoundDetailInsurance getForwardInsurance() {
		return forwardInsurance;
	}

	/**
	 * 去程保险，可为空
	 */
	public void setForwardInsurance(PlaneRoundDetailInsurance forwardInsurance) {
		this.forwardInsurance = forwardInsurance;
	}

	/**
	 * 返程保险，可为空
	 */
	public PlaneRoundDetailInsurance getBackwardInsurance() {
		return backwardInsurance;
	}

	/**
	 * 返程保险，可为空
	 */
	public void setBackwardInsurance(PlaneRoundDetailInsurance backwardInsurance) {
		this.backwardInsurance = backwardInsurance;
	}

	/**
	 * Writes the same field that insurance_cost fills, replacing the parsed cost.
	 */
	public void setInsuranceamount(String insuranceamount) {
		this.insuranceamount = insuranceamount;
	}

	/**
	 * 附属保险id
	 */
	public String getInsuranceid() {
		return insuranceid;
	}

	/**
	 * 附属保险id
	 */
	public void setInsuranceid(String insuranceid) {
		this.insuranceid = insuranceid;
	}

	/**
	 * Zero can also mean the key was absent from the JSON.
	 */
	public int getInsurancecount() {
		return insurancecount;
	}

	public void setInsurancecount(int insurancecount) {
		this.insurancecount = insurancecount;
	}

	/**
	 * 保险名称
	 */
	public String getInsurancename() {
		return insurancename;
	}

	/**
	 * 保险名称
	 */
	public void setInsurancename(String insurancename) {
		this.insurancename = insurancename;
	}

	/**
	 * 费率
	 */
	public String getInsuranceprice() {
		return insuranceprice;
	}

	/**
	 * 费率
	 */
	public void setInsuranceprice(String insuranceprice) {
		this.insuranceprice = insuranceprice;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show in this object.
	 */
	public List<String> getInsurancesn() {
		return insurancesn;
	}

	/**
	 * Keeps the passed list by reference; passing null clears it.
	 */
	public void setInsurancesn(List<String> insurancesn) {
		this.insurancesn = insurancesn;
	}

	/**
	 * 往返附属保险(非可变信息)每一项
	 */
	public static class PlaneRoundDetailInsurance implements Serializable {

		/**
		 * A separate fixed version for the nested class, which is serialized along with the outer
		 * object through its non-transient leg fields.
		 */
		private static final long serialVersionUID = 8857109643192950313L;

		/**
		 * 附属保险id
		 */
		@SerializedName("insurance_id")
		private String insuranceId;
		/**
		 * 附属保险数量
		 */
		@SerializedName("insurance_count")
		private int insuranceCount;
		/**
		 * 保险名称
		 */
		@SerializedName("insurance_name")
		private String insuranceName;
		/**
		 * 费率
		 */
		@SerializedName("insurance_price")
		private String insurancePrice;
		/**
		 * 保险购买所需费用
		 */
		@SerializedName("insurance_cost")
		private String insuranceAmount;
		/**
		 * sn
		 */
		@SerializedName("insurance_sn")
		private String insuranceSn;
		/**
		 * 保险产品购买状态
		 */
		@SerializedName("insurance_state")
		private String insuranceState;

		/**
		 * 附属保险id
		 */
		public String getInsuranceId() {
			return insuranceId;
		}

		/**
		 * 附属保险id
		 */
		public void setInsuranceId(String insuranceId) {
			this.insuranceId = insuranceId;
		}

		/**
		 * 附属保险数量
		 */
		public int getInsuranceCount() {
			// Primitive int, so a missing insurance_count parses as 0 rather than null.
			return insuranceCount;
		}

		/**
		 * 附属保险数量
		 */
		public void setInsuranceCount(int insuranceCount) {
			this.insuranceCount = insuranceCount;
		}

		/**
		 * 保险名称
		 */
		public String getInsuranceName() {
			return insuranceName;
		}

		/**
		 * 保险名称
		 */
		public void setInsuranceName(String insuranceName) {
			this.insuranceName = insuranceName;
		}

		/**
		 * 费率
		 */
		public String getInsurancePrice() {
			return insurancePrice;
		}

		/**
		 * 费率
		 */
		public void setInsurancePrice(String insurancePrice) {
			this.insurancePrice = insurancePrice;
		}

		/**
		 * 保险购买所需费用
		 */
		public String getInsuranceAmount() {
			return insuranceAmount;
		}

		/**
		 * 保险购买所需费用
		 */
		public void setInsuranceAmount(String insuranceAmount) {
			this.insuranceAmount = insuranceAmount;
		}

		/**
		 * sn
		 */
		public String getInsuranceSn() {
			return insuranceSn;
		}

		/**
		 * sn
		 */
		public void setInsuranceSn(String insuranceSn) {
			this.insuranceSn = insuranceSn;
		}

		/**
		 * 保险产品购买状态
		 */
		public String getInsuranceState() {
			// Kept as the raw string from the JSON; no values are checked here.
			return insuranceState;
		}

		/**
		 * 保险产品购买状态
		 */
		public void setInsuranceState(String insuranceState) {
			this.insuranceState = insuranceState;
		}

	}

}
