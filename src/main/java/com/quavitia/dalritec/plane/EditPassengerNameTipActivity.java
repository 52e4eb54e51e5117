/*
 * Shows the fixed rules for entering a passenger's name, with a back button that closes the
 * screen. There are no queries, so the query callbacks are empty.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;
import android.view.View;


public class EditPassengerNameTipActivity extends RootInputAnimActivity {
	@Override
	protected void onQueryStart(String queryName) {
	}

	@Override
	protected void onQueryEnd(String queryName, String results) {
	}

	@Override
	protected void onQueryError(String queryName) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_center_edit_name_tip);

		((TextView) findViewById(R.id.passenger_edit_name_tip)).setText(Html
				.fromHtml("1、乘客姓名必须与登机时所使用证件上的姓名一致，如“王小明”。<br /><br />2、如持护照登机，使用中文姓名，必须确认护照上有中文姓名。<br /><br />3、持护照登机的外宾，必须按照护照顺序区分姓与名，例如“Smith/Black”，不区分大小写。<br /><br />4、如姓名中包含生僻字，可直接输入拼音代替，但是拼音后不能再有中文。例如：“王鷃”可输入“王yan”，“王鷃艳”可输入为“王yanyan”，但不能输入为“王yan艳”。"));
		((Button) findViewById(R.id.global_header_back))
				.setOnClickListener(new NameTipBackClickListener(this));
	}

	private static class NameTipBackClickListener implements View.OnClickListener {
		private final EditPassengerNameTipActivity activity;

		NameTipBackClickListener(EditPassengerNameTipActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
