/*
 * Shows up to six OTA entries in a table of three rows with two OtaView cells each, and all cells
 * share one click listener. initView builds the six cells and three rows once; after that they are
 * only shown, hidden or refilled. setOtas fills cells row by row in list order and hides rows that
 * have no entries. Empty cells in a visible row are made invisible so the columns keep their
 * width.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

import unnamed.FlightInfo;
import unnamed.AppUtils;

public class FlightOtaItemView extends TableLayout
{
	/**
	 * Cells sit in pairs: row1 holds cells 1 and 2, row2 holds cells 3 and 4, and row3 holds cells
	 * 5 and 6.
	 */
	private TableRow row1;
	private TableRow row2;
	private TableRow row3;
	
	private OtaView otaView1;
	private OtaView otaView2;
	private OtaView otaView3;
	private OtaView otaView4;
	private OtaView otaView5;
	private OtaView otaView6;
	
	public FlightOtaItemView(Context context)
	{
		super(context);
		initView(context);
	}
	
	public FlightOtaItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context)
	{
		// Stretching all columns splits each row's width evenly between its two cells.
		this.setStretchAllColumns(true);
		// Every cell gets this same height, so all visible rows are equally tall.
		int otaViewHeight = AppUtils.dp2px(context, 45);
		
		otaView1 = new OtaView(context);
		otaView1.setHeight(otaViewHeight);
		otaView2 = new OtaView(context);
		otaView2.setHeight(otaViewHeight);
		otaView3 = new OtaView(context);
		otaView3.setHeight(otaViewHeight);
		otaView4 = new OtaView(context);
		otaView4.setHeight(otaViewHeight);
		otaView5 = new OtaView(context);
		otaView5.setHeight(otaViewHeight);
		otaView6 = new OtaView(context);
		otaView6.setHeight(otaViewHeight);
		
		row1 = new TableRow(context);
		row1.addView(otaView1);
		row1.addView(otaView2);
		row2 = new TableRow(context);
		row2.addView(otaView3);
		row2.addView(otaView4);
		row3 = new TableRow(context);
		row3.addView(otaView5);
		row3.addView(otaView6);

		this.addView(row1);
		this.addView(row2);
		this.addView(row3);
	}
	
	/**
	 * All six cells share one listener, so a handler tells them apart through the View passed to
	 * onClick. The cells are created in the constructor, so this can be called at any time after
	 * construction.
	 */
	public void setOtaClickListener(View.OnClickListener listener)
	{
		otaView1.setOnClickListener(listener);
		otaView2.setOnClickListener(listener);
		otaView3.setOnClickListener(listener);
		otaView4.setOnClickListener(listener);
		otaView5.setOnClickListener(listener);
		otaView6.setOnClickListener(listener);
	}
	
	public void setOtas(ArrayList<FlightInfo> flights)
	{
		// A null list returns here, leaving the previous rows, visibility and content unchanged.
		// An empty one hides all rows (case 0 below).
		if (flights == null)
			return;
		
		// At most six entries are ever shown: a list of seven or more takes the default branch and
		// the rest are ignored. Cells beyond the list size keep their earlier setOta content but
		// are invisible, so that content never shows.
		switch (flights.size())
		{
		case 0:
			row1.setVisibility(View.GONE);
			row2.setVisibility(View.GONE);
			row3.setVisibility(View.GONE);
			otaView1.setVisibility(View.INVISIBLE);
			otaView2.setVisibility(View.INVISIBLE);
			otaView3.setVisibility(View.INVISIBLE);
			otaView4.setVisibility(View.INVISIBLE);
			otaView5.setVisibility(View.INVISIBLE);
			otaView6.setVisibility(View.INVISIBLE);
			break;
		case 1:
			row1.setVisibility(View.VISIBLE);
			row2.setVisibility(View.GONE);
			row3.setVisibility(View.GONE);
			otaView1.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the empty cell's space, so with one entry otaView1
			// still takes half the row instead of spreading across it.
			otaView2.setVisibility(View.INVISIBLE);
			otaView3.setVisibility(View.INVISIBLE);
			otaView4.setVisibility(View.INVISIBLE);
			otaView5.setVisibility(View.INVISIBLE);
			otaView6.setVisibility(View.INVISIBLE);
			
			otaView1.setOta(flights.get(0));
			break;
		case 2:
			row1.setVisibility(View.VISIBLE);
			row2.setVisibility(View.GONE);
			row3.setVisibility(View.GONE);
			otaView1.setVisibility(View.VISIBLE);
			otaView2.setVisibility(View.VISIBLE);
			otaView3.setVisibility(View.INVISIBLE);
			otaView4.setVisibility(View.INVISIBLE);
			otaView5.setVisibility(View.INVISIBLE);
			otaView6.setVisibility(View.INVISIBLE);
			
			otaView1.setOta(flights.get(0));
			otaView2.setOta(flights.get(1));
			break;
		case 3:
			row1.setVisibility(View.VISIBLE);
			row2.setVisibility(View.VISIBLE);
			// With three entries row2 shows only its left cell. Rows become visible at entry
			// counts of 1, 3 and 5.
			row3.setVisibility(View.GONE);
			otaView1.setVisibility(View.VISIBLE);
			otaView2.setVisibility(View.VISIBLE);
			otaView3.setVisibility(View.VISIBLE);
			otaView4.setVisibility(View.INVISIBLE);
			otaView5.setVisibility(View.INVISIBLE);
			otaView6.setVisibility(View.INVISIBLE);
			
			otaView1.setOta(flights.get(0));
			otaView2.setOta(flights.get(1));
			otaView3.setOta(flights.get(2));
			break;
		case 4:
			row1.setVisibility(View.VISIBLE);
			row2.setVisibility(View.VISIBLE);
			row3.setVisibility(View.GONE);
			otaView1.setVisibility(View.VISIBLE);
			otaView2.setVisibility(View.VISIBLE);
			otaView3.setVisibility(View.VISIBLE);
			otaView4.setVisibility(View.VISIBLE);
			otaView5.setVisibility(View.INVISIBLE);
			otaView6.setVisibility(View.INVISIBLE);
			
			otaView1.setOta(flights.get(0));
			otaView2.setOta(flights.get(1));
			otaView3.setOta(flights.get(2));
			otaView4.setOta(flights.get(3));
			break;
		case 5:
			row1.setVisibility(View.VISIBLE);
			row2.setVisibility(View.VISIBLE);
			row3.setVisibility(View.VISIBLE);
			otaView1.setVisibility(View.VISIBLE);
			otaView2.setVisibility(View.VISIBLE);
			otaView3.setVisibility(View.VISIBLE);
			otaView4.setVisibility(View.VISIBLE);
			otaView5.setVisibility(View.VISIBLE);
			otaView6.setVisibility(View.INVISIBLE);
			
			otaView1.setOta(flights.get(0));
			otaView2.setOta(flights.get(1));
			otaView3.setOta(flights.get(2));
			otaView4.setOta(flights.get(3));
			otaView5.setOta(flights.get(4));
			break;
		default:
			row1.setVisibility(View.VISIBLE);
			row2.setVisibility(View.VISIBLE);
			row3.setVisibility(View.VISIBLE);
			otaView1.setVisibility(View.VISIBLE);
			otaView2.setVisibility(View.VISIBLE);
			otaView3.setVisibility(View.VISIBLE);
			otaView4.setVisibility(View.VISIBLE);
			otaView5.setVisibility(View.VISIBLE);
			otaView6.setVisibility(View.VISIBLE);
			
			otaView1.setOta(flights.get(0));
			otaView2.setOta(flights.get(1));
			otaView3.setOta(flights.get(2));
			otaView4.setOta(flights.get(3));
			otaView5.setOta(flights.get(4));
			otaView6.setOta(flights.get(5));
			break;
		}
	}
}
