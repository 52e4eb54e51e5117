/*
 * Restyles the base WebViewActivity's title bar in the plane colors, hides its refresh control,
 * and supplies a loading view whose close button calls hideLoading. onResume and onPause record
 * entry to and exit from the banner page only when the launching intent's int extra "Tag" equals
 * 1. Any other value, or a missing extra that defaults to 0, records nothing.
 */
package com.quavitia.plane;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.quavitia.apps.WebViewActivity;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.dalritec.plane.R;

public class PlaneWebViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
	titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
	titleView.setTitleTextColor(Color.WHITE);

	setRefreshVisible(false);
    }

    @Override
    protected View createLoadView() {
	PlaneLoadView v = new PlaneLoadView(this, "正在加载中");
	v.setCloseClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		hideLoading();
	    }
	});
	return v;
    }

    @Override
    protected void onResume() {
	super.onResume();

	int tag = getIntent().getIntExtra("Tag", 0);
	if (tag == 1) {
	    AnalystManager.validatePageEntry(this, "jipiao.bookflight.banner");
	}
    };

    @Override
    protected void onPause() {
	super.onPause();

	int tag = getIntent().getIntExtra("Tag", 0);
	if (tag == 1) {
	    AnalystManager.validatePageExit(this, "jipiao.bookflight.banner");
	}
    };

}
