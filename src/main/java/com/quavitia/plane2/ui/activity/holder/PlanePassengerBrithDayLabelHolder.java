/*
 * Provides the birthday row of the passenger form, hidden until a card type other than 0 arrives
 * through updateCardType. Its data is either a "yyyy-MM-dd" date or the placeholder set in
 * initView. A tap opens a DatePickerDialog seeded from that value, and the picked date is stored
 * through setData, which ignores empty strings. While the row is visible and still holds the
 * placeholder, refreshData fails and turns the title red; reset restores the title color.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.quavitia.apps.Tools;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.dalritec.plane.R;

public class PlanePassengerBrithDayLabelHolder extends PlanePassengerLabelHolder<String>
		implements PlanePassengerCardTypeLabelHolder.CardTypeChangeListener, IWaningable,
		PlanePassengerTypeLabelHolder.TypeChangeListener {

	private int cardtype = 0;
	private int type ;

	@Override
	protected void initView() {
		level = 1;
		mRightIcon.setVisibility(View.GONE);
		mTitle.setText("生日");
		setData("选择日期");
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectBirthdayDialog();
			}
		});
		getView().setVisibility(View.GONE);
	}

	@Override
	public void refreshView(String data) {
		if( TextUtils.isEmpty(data) ) {
			mContentLabel.setText("请选择");
		}
		mContentLabel.setText(data);
	}

	protected void showSelectBirthdayDialog() {
		// The placeholder maps to a fixed default date. A stored "1990-03-07" splits into three
		// parts and gives y 1990, m 2 (the picker counts months from 0) and d 7.
		String brithday = getData().replace("选择日期", "1986-5-1") ;
		if ( brithday == null ) {
			brithday = "1986-4-1" ;
		}
		int y = 1986 , m = 4 ,d = 1 ; 
		String[] ds = brithday.split("-") ;
		if ( ds.length == 3 ) { 
			y = Tools.stringToInteger(ds[0]) ;
			m = Tools.stringToInteger(ds[1]) -1 ;
			d = Tools.stringToInteger(ds[2]) ;
		} 
		DatePickerDialog dlg = new DatePickerDialog(UIUtils.getForegroundActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// format as yyyy-MM-dd
				String date = year + "-" ;
				// E.g. year 1990, monthOfYear 2, dayOfMonth 7 gives "1990-03-07": the month is
				// shifted back to count from 1 and both parts are padded to two digits.
				if ( monthOfYear + 1< 10 ) {
					date += "0" ;
				}
				date += (monthOfYear + 1) + "-" ;
				if ( dayOfMonth < 10 ) {
					date += "0";
				}
				date +=dayOfMonth ; 
				setData(date);
			}
		} , y ,m ,d) ;
		dlg.show(); 
	}

	@Override
	public void setData(String data) {
		if (!TextUtils.isEmpty(data)  ) {
			super.setData(data);
		}
	}

	@Override
	public void updateCardType(int cardtype) {
		if ( cardtype != 0 ) {
			getView().setVisibility(View.VISIBLE);
		} else {
			getView().setVisibility(View.GONE) ;
		}
		this.cardtype = cardtype;
	}

	@Override
	public boolean refreshData() {
		// With cardtype 0 the placeholder itself reaches onFilter. It is not empty, so the date
		// check passes and the base filter decides.
		if ( onFilter(cardtype != 0 && "选择日期".equals(getData()) ? "" : getData()) ) {
			isWaning() ;
			return false ;
		}
		return super.refreshData();
	}
	
	@Override
	public boolean onFilter(String data) {
		if ( TextUtils.isEmpty(data)) {
			ToastUtils.makeToast("请选择出生日期").show();
			return true ;
		}
		return super.onFilter(data);
	}
	
	@Override
	public void isWaning() {
		mTitle.setTextColor(UIUtils.getColor(R.color.plane_red_color));
	}



	@Override
	public void reset() {
		mTitle.setTextColor(UIUtils.getColor(R.color.plane_text_black_6));
	}



	@Override
	public void updateType(int type) {
		this.type = type ;
	}
}
