package com.quavitia.model.plane.bean;

import com.quavitia.framework.utils.DateUtils;

import java.util.Calendar;

public class CardExpiry {
	
	public String label;
	
	public String expiry;
	
	public int month;
	
	public int yearSuffix;
	
	public int year;
	
	public CardExpiry(){		
	}
	
	public CardExpiry(String expiry, String label){
		this.expiry = expiry;
		this.label = label;
		parseExpiry(this.expiry);		
	}
	
	/**
	 * Expects text like "03-27"; without a '-' t[1] throws, and non-numeric parts throw
	 * NumberFormatException.
	 */
	private void parseExpiry(String expiry){		
		Calendar calendar = DateUtils.getCalendar();
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		String[] t = expiry.split("-");
		month = Integer.parseInt(t[0]);
		yearSuffix = Integer.parseInt(t[1]);
		// A month already past this year rolls to next year: in July, 3 gives next year, while 7
		// or 9 give this year.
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
			if (year == obj.year && month == obj.month && yearSuffix == obj.yearSuffix) {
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
		result += yearSuffix * 7;
		return result;		
	}
}
