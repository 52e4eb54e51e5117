/*
 * Lays out one PlaneOtaButton per ticket in a two-column table with stretched columns, rebuilding
 * all rows on each setOtas call and giving every button the stored click listener.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.quavitia.core.util.AppUtils;
import com.quavitia.model.plane.bean.PlaneTicketInfo;

import java.util.ArrayList;
import java.util.List;

public class PlaneFlightOtaItemView extends TableLayout {
	
	private int itemHeight;
	
	private List<PlaneOtaButton> items = new ArrayList<PlaneOtaButton>();
	
	private View.OnClickListener clickListener;
	
	private TableRow currentRow;

	public PlaneFlightOtaItemView(Context context) {
		super(context);
		init(context);
	}
	
	public PlaneFlightOtaItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.setStretchAllColumns(true);
		itemHeight = AppUtils.dpToPx(context, 45);
	}
	
	/**
	 * Example: three tickets give row 0 with tickets 0 and 1 and row 1 with ticket 2; null or
	 * empty input leaves the table empty.
	 */
	public void setOtas(ArrayList<PlaneTicketInfo> planeTickets){
		this.removeAllViews();
		
		if(planeTickets!=null&&planeTickets.size()>0){
			for (int i = 0; i < planeTickets.size(); i++) {
				
				// two buttons per row
				if(i % 2==0){
					currentRow = new TableRow(getContext());
					this.addView(currentRow);
				}
				
				PlaneOtaButton planeOtaButton = new PlaneOtaButton(getContext());
				planeOtaButton.setHeight(itemHeight);
				planeOtaButton.setOta(planeTickets.get(i));
				// The listener is read when each button is created, so setOtaClickListener must
				// come before setOtas for buttons to receive it.
				planeOtaButton.setOnClickListener(clickListener);
				items.add(planeOtaButton);
				
				currentRow.addView(planeOtaButton);
			}
		}
	}
	
	public void setOtaClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
}
