package com.quavitia.model;

import com.quavitia.core.util.AppUtils;
import com.quavitia.model.plane.bean.CardExpiry;

import java.util.List;

/**
 * Lowest prices by day for the date picker. The price lists are the ones the trend query
 * (getFlightWithQushi) publishes to AppUtils: primaryList for the outbound flight, secondaryList
 * for the return; each entry holds month, day, year and the price.
 */
public class DateModel {

	/**
	 * @param month one-based month
	 * @param back true for the return flight's list
	 * @param prices the list to search, or null for the published one
	 * @return the price of that day, or "" when none is known
	 */
	public String getPrice(int year, int month, int day, boolean back, List<CardExpiry> prices) {
		if (prices == null) {
			prices = back ? AppUtils.secondaryList : AppUtils.primaryList;
		}
		if (prices != null) {
			for (CardExpiry item : prices) {
				if (item != null && item.year == year && item.month == month && item.day == day) {
					return item.price == null ? "" : item.price;
				}
			}
		}
		return "";
	}
}
