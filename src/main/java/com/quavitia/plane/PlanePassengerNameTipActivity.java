/*
 * Displays the passenger-name rules as static HTML text, with Html.fromHtml turning each <br />
 * into a line break, under a titled header whose back button finishes the activity.
 */
package com.quavitia.plane;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.dalritec.plane.R;

public class PlanePassengerNameTipActivity extends BaseActivity {
	
	private KxTitleView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_plane_passenger_name_tip);
		
		((TextView) findViewById(R.id.passenger_name_tip)).setText(Html.fromHtml("1、乘客姓名必须与登机时所使用证件上的姓名一致，如“王小明”。<br /><br />2、如持护照登机，使用中文姓名，必须确认护照上有中文姓名。<br /><br />3、持护照登机的外宾，必须按照护照顺序区分姓与名，例如“Smith/Black”，不区分大小写。<br /><br />4、如您的姓名中包含了生僻字，请使用拼音代替，但是字母后不能再加中文。如：”\u704e王艳”只可输入”yan/wangyan”，”王\u704e艳”可输入”王yanyan”但不能输入”王yan艳”，”王艳\u704e”可输入”王艳yan”。"));
		
		// The rule text is set before super.onCreate; the title bar is set up after it.
		super.onCreate(savedInstanceState);

		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(0xffffffff);
		titleView.setTitle("填写说明");
		titleView.setLeftButtonOnClickListener(backClickListener);
	}

	/**
	 * Back only closes this screen and returns to whichever activity opened it.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
