/*
 * Loads the user's promo codes with an "allPromoCodes" request through HttpExecutor. Both the
 * result (AllPromoCodesEvent) and request-status updates (RequestStatusBean) arrive as EventBus
 * events on the main thread. A successful, non-empty result fills the list and adds a footer link;
 * anything else shows the empty view with its caption button. Both links open a web page
 * explaining the vouchers. The back key and back button first close the code-use panel if it is
 * open, and otherwise finish the activity.
 */
package com.quavitia.plane2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.apps.WebViewActivity;
import com.quavitia.core.KxActModel;
import com.quavitia.core.util.AppUtils;
import com.quavitia.framework.model.RequestStatusBean;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.model.plane.PlanePromoCodeModel;
import com.quavitia.plane.adapter.PromoCodeAdapter;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane2.eventbus.AllPromoCodesEvent;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PlaneMyPromoCodelistActivity extends com.quavitia.model.BaseActivity implements PlanePromoCodeModel.PromoRequestListener {

	private PromoCodeAdapter promoAdapter;
	private ListView promoList;
	private ViewGroup emptyView;
	private Button captionButton;

	@Override
	protected KxActModel createModel() {
		return new PlanePromoCodeModel(application);
	}

	@Override
	protected View createLoadingView() {
		return new PlaneLoadView(this, "正在加载中");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_my_youhuima_activity);
		promoList = (ListView) findViewById(R.id.mResultList);
		captionButton = (Button) findViewById(R.id.caption_btn);
		emptyView = (ViewGroup) findViewById(R.id.promo_nocode_root);
		bindBackButton();
		HttpExecutor.getInstance().getRequest(this, "allPromoCodes", null, AllPromoCodesEvent.class, null, this);
		// Lets the onEventMainThread handlers receive events; onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	public void onEventMainThread(AllPromoCodesEvent event) {
		// Success needs api code 10000 and at least one entry; an error code, null data or an
		// empty list all lead to the empty view.
		if (event.getApiCode() == 10000 && event.getData() != null && event.getData().size() > 0) {
			showList();
			// Raw List cast: the adapter gets event.getData() unchanged.
			promoAdapter = new PromoCodeAdapter(this, (List) event.getData());
			promoList.setAdapter(promoAdapter);
		} else {
			showEmpty();
		}
	}

	public void onEventMainThread(RequestStatusBean bean) {
		// Status events for other screens are skipped by matching responseClass against this
		// activity's class.
		if (bean.responseClass.equals(this.getClass())) {
			// 0 shows the loading view, 1 and 2 hide it; other codes leave it unchanged.
			switch (bean.statusCode) {
			case 0:
				showLoading();
				break;
			case 1:
			case 2:
				hideLoading();
				break;
			}
		}
	}


	private void showList() {
		promoList.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		addFooter();
	}

	private void showEmpty() {
		promoList.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		// In the empty state the caption button carries the explanation link that the footer
		// carries in the list state.
		captionButton.setOnClickListener(howToUseClickListener);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super so no handler runs against this activity during or after
		// destruction.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed and routed to handleBack, the same path as the on-screen
			// back button; other keys go to super.
			consumed = true;
			handleBack();
			break;
		}
		return consumed ? consumed : super.onKeyDown(keyCode, event);
	}

	private void bindBackButton() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
	}

	private void handleBack() {
		// An open code-use panel is closed and the header reset to the "My offers" title instead
		// of leaving the screen.
		if (findViewById(R.id.IM_prome_code_use).getVisibility() == View.VISIBLE) {
			findViewById(R.id.IM_prome_code_use).setVisibility(View.GONE);
			((TextView) findViewById(R.id.header_content)).setText("我的优惠");
		} else {
			finish();
		}
	}

	private void addFooter() {
		// A RelativeLayout wrapper lets the link sit at the right of the footer row with its
		// margins; all sizes are dp converted to pixels.
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = AppUtils.dpToPx(this, 10);
		params.topMargin = AppUtils.dpToPx(this, 50);
		params.bottomMargin = AppUtils.dpToPx(this, 100);
		TextView mTextView = new TextView(this);
		mTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mTextView.setText("了解机票代金券");
		mTextView.setTextColor(getResources().getColor(R.color.mypromo_bule));
		// setTextSize(float) takes sp units.
		mTextView.setTextSize(18);
		mTextView.setLayoutParams(params);
		mTextView.setBackgroundResource(R.drawable.mypromo_caption_bk);
		mTextView.setPadding(AppUtils.dpToPx(this, 20), AppUtils.dpToPx(this, 10), AppUtils.dpToPx(this, 20),
				AppUtils.dpToPx(this, 10));
		rl.addView(mTextView);
		promoList.addFooterView(rl);
		mTextView.setOnClickListener(howToUseClickListener);
	}

	/**
	 * Initialised with the activity, so it exists before showEmpty or addFooter attach it.
	 */
	private View.OnClickListener howToUseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PlaneMyPromoCodelistActivity.this, WebViewActivity.class);
			intent.putExtra("title", "代金券说明");
			intent.putExtra("h5url", "http://m.travel.example/plane-disclaimer.html");
			startActivity(intent);
			// Logs the click to Umeng analytics after starting the page.
			MobclickAgent.onEvent(PlaneMyPromoCodelistActivity.this, "mysales_howtouse_click");
		}
	};

	@Override
	public void onCodeListLoaded(boolean requestSucceed, String event) {

	}

}
