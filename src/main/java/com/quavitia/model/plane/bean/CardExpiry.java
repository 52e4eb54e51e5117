/*
 * Holds a month-day date with a price and works out its year from the current calendar. Equality
 * and hashing use only year, month and day, so the price and the raw date string play no part in
 * them.
 */
package com.quavitia.model.plane.bean;

import com.quavitia.framework.utils.DateUtils;

import java.util.Calendar;

public class CardExpiry {
	
	public String price;
	
	public String date;
	
	public int month;
	
	public int day;
	
	public int year;
	
	public CardExpiry(){		
	}
	
	public CardExpiry(String date, String price){
		this.date = date;
		this.price = price;
		parseDate(this.date);		
	}
	
	private void parseDate(String date){		
		Calendar calendar = DateUtils.getCalendar();
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		// Expects the form "month-day" with two numbers. A string with no "-" or with a
		// non-numeric part throws from the array index or from parseInt.
		String[] t = date.split("-");
		month = Integer.parseInt(t[0]);
		day = Integer.parseInt(t[1]);
		// A month before the current one rolls over into next year, and the current month stays in
		// this year even if its day has passed. In March, "01-15" gets next year and "03-02" gets
		// this year.
		if (month >= currentMonth){
			year = currentYear;
		}
		else{
			year = currentYear + 1;
		}		
	}
	
	@Override
	public boolean equals(Object object){
		boolean result = false;
		if (object != null && object instanceof CardExpiry){
			CardExpiry obj = (CardExpiry) object;
			if (year == obj.year && month == obj.month && day == obj.day) {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public int hashCode(){
		int result = 37;
		result += year * 7;
		result += month * 7;
		result += day * 7;
		return result;		
	}
}
