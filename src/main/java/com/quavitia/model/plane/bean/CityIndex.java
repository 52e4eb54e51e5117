/*
 * Holds one entry of a city list: a display name, a hot flag, a pinyin with its initial, and
 * transfer fields. readFromCursor fills the pinyin and transfer fields from the cursor's current
 * row; the name and the hot flag are set separately.
 */
package com.quavitia.model.plane.bean;

import android.database.Cursor;

public class CityIndex 
{
	private boolean hot = false;
	
	private String name = "";
	
	/**
	 * Cities without a pinyin keep "#" as their initial; setPinyin replaces it.
	 */
	private String initial = "#";
	
	private String transfer = "";
	
	private String pinyin = "";
	
	private String transferInitial = "";
	
	private String transferPinyin = "";
	
	public void readFromCursor(Cursor cursor)
	{
		// Reads the cursor's current row without moving it, and the cursor must contain all four
		// columns named here.
		this.setTransfer(cursor.getString(cursor.getColumnIndex("city")));
		this.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
		this.setTransferInitial(cursor.getString(cursor.getColumnIndex("zhuanyi")));
		this.setTransferPinyin(cursor.getString(cursor.getColumnIndex("zypinyin")));
	}

	public boolean isHot() 
	{
		return hot;
	}
	
	public void setHot(boolean hot)
	{
		this.hot = hot;
	}

	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public String getTransfer()
	{
		return transfer;
	}
	
	public void setTransfer(String transfer)
	{
		this.transfer = transfer;
	}

	public String getPinyin() 
	{
		return pinyin;
	}
	
	public void setPinyin(String pinyin)
	{
		this.pinyin = pinyin;
		
		if ( this.pinyin != null && this.pinyin.length() > 0 )
		{
			// The first character is kept as it is, not upper-cased: "shanghai" gives "s". A null
			// or empty pinyin leaves the previous initial.
			initial = pinyin.substring(0, 1);
		}
	}

	public String getInitial() 
	{
		return initial;
	}
	
	public String getTransferInitial()
	{
		return transferInitial;
	}
	
	public void setTransferInitial(String transferInitial)
	{
		this.transferInitial = transferInitial;
	}

	public void setTransferPinyin(String transferPinyin)
	{
		this.transferPinyin = transferPinyin;
	}
}
