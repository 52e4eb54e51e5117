/*
 * Shows one airport bus or fast-track record. The Bus comes from the Parcelable extra "bus" and
 * the title from the "title" extra, which PlaneBusListActivity fills in; the back button finishes
 * the screen.
 */
package com.quavitia.plane;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.bean.Bus;
import com.quavitia.dalritec.plane.R;

public class PlaneBusDetailActivity extends BaseActivity {

	private KxTitleView titleView;
	private Bus busInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present, because busInfo is dereferenced below without a check.
		busInfo = (Bus) getIntent().getParcelableExtra("bus");
		
		setContentView(R.layout.activity_plane_bus_detail);
		// 获取标题栏并设置返回事件
		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setTitle(getIntent().getStringExtra("title"));
		titleView.setLeftButtonOnClickListener(backListener);

		// 显示
		TextView nameTxt = (TextView)findViewById(R.id.TextViewName);
		nameTxt.setText(busInfo.name + "  " + busInfo.startStation + "-" + busInfo.endStation);
		TextView priceTxt = (TextView)findViewById(R.id.TextViewPrice);
		priceTxt.setText(busInfo.price);
		TextView timeTxt = (TextView)findViewById(R.id.TextViewWorkingTime);
		timeTxt.setText(busInfo.workingTime);
		TextView periodTxt = (TextView)findViewById(R.id.TextViewPeriod);
		periodTxt.setText(busInfo.period);
		TextView stopTxt = (TextView)findViewById(R.id.TextViewStop);
		stopTxt.setText(busInfo.stops);
	}


	/**
	 * Held as a field so onCreate can attach it to the title bar's left button.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlaneBusDetailActivity.this.finish();
		}
	};


}
