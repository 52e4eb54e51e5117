/*
 * Serializable delivery choice for an order: a delivery type code from TypeEnum, a fee that starts
 * at 20, a receiver contact and a chosen flag, each with a plain getter and setter. TypeEnum maps
 * the type codes to display names through a static string-keyed map.
 */
package com.quavitia.plane2.model;

import android.support.v4.util.ArrayMap;

import java.io.Serializable;
import java.util.Set;

public class DistributionModel implements Serializable {

	// 采用哪种配送模式
	private int type = TypeEnum.NONE;

	// 配送费用
	private float fee = 20;

	// 配送时需要选择收件地址
	private ContactModel receiver;

	private boolean hasChoose;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getFee() {
		return fee;
	}

	public void setFee(float fee) {
		this.fee = fee;
	}

	public ContactModel getReceiver() {
		return receiver;
	}

	public void setReceiver(ContactModel receiver) {
		this.receiver = receiver;
	}

	public boolean isHasChoose() {
		return hasChoose;
	}

	public void setHasChoose(boolean hasChoose) {
		this.hasChoose = hasChoose;
	}

	public static class TypeEnum {

		// 没有需要邮寄发送的产品
		public static final int NONE = 0;

		// 表示只有保险单，显示为保险发票
		public static final int INS = 1;

		// 表示只有行程单，显示为行程单
		public static final int ITINERARY = 2;

		// 表示既有保险单，又有行程单，显示为行程单+保险发票
		public static final int INS_ITINERARY = 3;

		/**
		 * Keys are the codes as strings, for example ITINERARY gives "2"; NONE has no entry.
		 */
		public static ArrayMap<String, String> map = new ArrayMap<String, String>();

		static {
			map.put(INS_ITINERARY + "", "行程单+保险发票");
			map.put(ITINERARY + "", "行程单");
			map.put(INS + "", "保险发票");
		}

		/**
		 * Looks up type + "", so NONE (0) or any unlisted code returns 未知类型.
		 */
		public static String getTypeName(int type) {
			if (map.containsKey(type + "")) {
				return map.get(type + "");
			} else {
				return "未知类型";
			}
		}

		/**
		 * Builds a new map with the same entries, so callers can change the result without
		 * touching the shared static map.
		 */
		public static ArrayMap<String, String> cloneMap() {
			ArrayMap<String, String> mapClone = new ArrayMap<String, String>();
			Set<String> keys = map.keySet();
			for (String key : keys) {
				mapClone.put(key, map.get(key));
			}
			return mapClone;
		}

	}

}
