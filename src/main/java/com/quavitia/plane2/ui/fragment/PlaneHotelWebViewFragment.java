/*
 * Shows a hotel booking page in a wrapped web view under a titled bar, with a loading overlay that
 * is built on first use. initData registers the load callbacks before loading the fixed page
 * address, so onLoadStart and onLoadEnd drive the overlay for that load. The overlay container and
 * its animated view are created once and afterwards only shown or hidden. onResume and onPause
 * report entry and exit under the same page key.
 */
package com.quavitia.plane2.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.core.util.AppUtils;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane2.ui.common.WebViewWrap;
import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneHotelWebViewFragment extends BaseFragment {

	@InjectView(id = R.id.mTileRoot)
	private KxTitleView titleView;

	@InjectView(id = R.id.webwiew)
	private WebViewWrap webView;

	private PlaneLoadView loadView;

	private RelativeLayout loadContainer;

	RelativeLayout.LayoutParams layoutParams;


	private String hotelUrl = "http://m.hotel.example/hotel.html?fromid=jipiao-in-app_iphone_Market_H5";

	@Override
	public void initContent(Bundle savedInstanceState) {
		setLayoutResId(R.layout.activity_webview);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		webView.setWebViewListener(new WebViewWrap.WebViewListener() {

			@Override
			public void onLoadStart() {
				// On the first start the overlay is built: a full-size RelativeLayout appended to
				// the fragment's root view, holding a PlaneLoadView 260dp wide and centered in it.
				// Later starts reuse both, so the layoutParams field ends up holding the inner
				// view's parameters.
				if (loadView == null) {
					loadContainer = new RelativeLayout(getActivity());
					// 初始化背景布局
					layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					loadContainer.setLayoutParams(layoutParams);
					// 背景布局加入到ROOT
					if(getView() != null) {
						((ViewGroup) getView()).addView(loadContainer);
					}

					loadView = new PlaneLoadView(getActivity(), "正在加载中");
					// 背景图居中显示
					layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(getActivity(), 260.0F),
							LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					loadView.setLayoutParams(layoutParams);
					loadContainer.addView(loadView);

				}

				loadContainer.setVisibility(View.VISIBLE);
				loadView.restartFlipping();
			}

			@Override
			public void onLoadEnd() {
				// The null check turns an end that arrives before any start into a no-op. Flipping
				// is paused before the overlay is hidden.
				if (loadView != null) {
					loadView.pauseFlipping();
					loadContainer.setVisibility(View.GONE);
				}
			}
		});

		webView.loadUrl(hotelUrl);

		titleView.setTitle("酒店预订");

		titleView.setTitleTextColor(Color.WHITE);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		// 友盟统计 酒店页面 进入页面
		com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "home_hotel");
		// Paired with validatePageExit in onPause, which uses the same page key.
		AnalystManager.validatePageEntry(getActivity(), "hotel.bookhotel");
		super.onResume();
	}

	@Override
	public void onPause() {
		AnalystManager.validatePageExit(getActivity(), "hotel.bookhotel");
		super.onPause();
	}

	// ------------------- Fragment Life -----------------------
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
