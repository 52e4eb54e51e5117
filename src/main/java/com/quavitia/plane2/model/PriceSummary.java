/*
 * Result of OrderModel.buildSummary: fares grouped by passenger type and fee code, insurance
 * counts grouped by type and truncated price, and the extra fee. Lookups return null when a map or
 * key is missing.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;
import java.util.HashMap;

public class PriceSummary implements Serializable {
	/**
	 * 购票信息FareType,count列表
	 */
	private HashMap<Integer, HashMap<Integer, FareGroup>> fareMap;

	/**
	 * 航意险分组列表
	 */
	private HashMap<String, HashMap<Integer, Integer>> insuranceMap;

	/**
	 * 额外费用
	 */
	private float extraFee;

	public HashMap<Integer, HashMap<Integer, FareGroup>> getFareMap() {
		return fareMap;
	}

	public void setFareMap(HashMap<Integer, HashMap<Integer, FareGroup>> fareMap) {
		this.fareMap = fareMap;
	}

	/**
	 * 根据乘客类别和fareType获取FareGroup
	 * @param passengerType
	 * @param fareType
	 */
	public FareGroup getFare(int passengerType, int fareType) {
		// fareMap is null when the order had no passenger list.
		if (fareMap == null) {
			return null;
		}
		HashMap<Integer, FareGroup> result = fareMap.get(passengerType);
		return result == null ? null : result.get(fareType);
	}

	public HashMap<String, HashMap<Integer, Integer>> getInsuranceMap() {
		return insuranceMap;
	}

	public void setInsuranceMap(HashMap<String, HashMap<Integer, Integer>> insuranceMap) {
		this.insuranceMap = insuranceMap;
	}

	/**
	 * Maps each int price to the summed count for that insurance type, or is null when nothing was
	 * chosen.
	 */
	public HashMap<Integer, Integer> getInsuranceCounts(String type) {
		return insuranceMap == null ? null : insuranceMap.get(type);
	}

	public float getExtraFee() {
		return extraFee;
	}

	public void setExtraFee(float extraFee) {
		this.extraFee = extraFee;
	}

	public static class FareGroup implements Serializable {
		private int fareType;
		private float price;
		private float totalFee;
		private int count;

		/**
		 * Copies the code and base price, and totalFee is tax plus fuel, so tax 50 and fuel 20
		 * give 70. The count starts at 0, and buildSummary adds one per passenger.
		 */
		public FareGroup(PassengerInfo.FeeBreakdown feeInfo) {
			this.fareType = feeInfo.getCode();
			this.price = feeInfo.getBase();
			this.totalFee = feeInfo.getTax() + feeInfo.getFuel();
			this.count = 0;
		}

		public int getFareType() {
			return fareType;
		}

		public float getPrice() {
			return price;
		}

		public float getTotalFee() {
			return totalFee;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
