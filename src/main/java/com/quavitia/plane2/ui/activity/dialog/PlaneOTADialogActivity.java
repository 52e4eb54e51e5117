/*
 * Shows one fare offer as a dialog-style screen and lets the user book it. onCreate fills the
 * labels from the "ota" bean and, only when that bean exists, requests simplified details keyed by
 * its sign. The GetOTADetailSimplifyEvent handler fills the tips and stores the detail back on the
 * bean. bookClick hands the bean and the "flight" extra on to PlaneCommitOrderActivity. Both event
 * handlers depend on the EventBus registration that lasts from onCreate to onDestroy.
 */
package com.quavitia.plane2.ui.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.PlaneFlight2Wrap;
import com.quavitia.plane2.eventbus.FinishOTAActivityEvent;
import com.quavitia.plane2.eventbus.GetOTADetailSimplifyEvent;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.activity.PlaneCommitOrderActivity;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneOTADialogActivity extends BaseActivity {
	
	@InjectView(id = R.id.mTitleLabel)
	private TextView mTitleLabel;
	@InjectView(id = R.id.insurance_price)
	private TextView insurancePrice;
	@InjectView(id = R.id.tips)
	private TextView tips;
	@InjectView(id = R.id.price)
	private TextView price;
	@InjectView(click = "bookClick", id = R.id.book_btn)
	private Button bookBtn;
	@InjectView(click = "finishClick", id = R.id.container)
	private LinearLayout container;
	@InjectView(id = R.id.progressbar)
	private LinearLayout progressbar;
	@InjectView(id = R.id.seatspace_type_and_dis)
	private TextView seatspaceTypeAndDis;
	private OTABean otaBean ;
	private PlaneFlight2Wrap flight;
	
	private String pagetype = "m.jipiao.resultdetail";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_ota);
		EventBus.getDefault().register(this) ;
		otaBean = (OTABean)getIntent().getSerializableExtra("ota");
		flight = (PlaneFlight2Wrap)getIntent().getSerializableExtra("flight");
		if (otaBean != null) {
			mTitleLabel.setText(otaBean.getName());
			if (!TextUtils.isEmpty(otaBean.getInsurancePrice())) {
				insurancePrice.setText("+" + otaBean.getInsurancePrice());
			} else {
				insurancePrice.setVisibility(View.GONE);
			}
			// Seat type and discount are joined with no separator, and either may be missing; if
			// both are empty the label is set to an empty string.
			String test = "";
			if (!TextUtils.isEmpty(otaBean.getSeatspaceType())) {
				test = test + otaBean.getSeatspaceType();
			}
			if (!TextUtils.isEmpty(otaBean.getDis())) {
				test = test + otaBean.getDis();
			}
			seatspaceTypeAndDis.setText(test);
			price.setText(otaBean.getPrice());
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("sign", otaBean.getSign());
			// The request names GetOTADetailSimplifyEvent as its result type, the type handled by
			// the first onEventMainThread below.
			HttpExecutor
					.getInstance()
					.getRequest(getBaseContext(), "getOTADetailsimplify", requestParams,
							GetOTADetailSimplifyEvent.class, null, this);
		}

	}

	public void bookClick(View v) {
		KxMobclickAgent.onEvent(pagetype, "resultdetail_tuigaiqian_book");
		// The order screen gets the quotation only if the detail reply was stored on otaBean
		// before this tap.
		Intent i = new Intent(this, PlaneCommitOrderActivity.class);
		i.putExtra("ota", otaBean);
		i.putExtra("flight", flight);
		startActivity(i);
		// finishClick, by contrast, closes without setting a result.
		setResult(Activity.RESULT_OK);
		finish();

	}

	public void onEventMainThread(GetOTADetailSimplifyEvent event) {
		// Only an API code of 10000 updates the tips and the bean; any other reply is ignored.
		if (event.getApiCode() == 10000) {
			// drop a trailing line break before showing the text
			String tempStr = event.getData().getPd().length() < 1 ? "" : event.getData().getPd().substring(
					event.getData().getPd().length() - 1,
					event.getData().getPd().length());
			// E.g. "abc\n" (length 4) has "\n" as its last character, so "abc" is shown; an empty
			// pd gives "" here and is shown unchanged.
			if (tempStr.equals("\n")) {
				tips.setText(event.getData().getPd().substring(0,
						event.getData().getPd().length() - 1));
			} else {
				tips.setText(event.getData().getPd());
			}
			otaBean.setOtaQuotation(event.getData());
		}
	}

	public void finishClick(View v) {
		KxMobclickAgent.onEvent(pagetype, "resultdetail_exit_tuigaiqian");
		finish();
	}

	public void onEventMainThread(FinishOTAActivityEvent event) {
		if (event.isFinish) {
			finish();
		}
	}

	@Override
	public void onRequestSuccess(Object event) {
		tips.setVisibility(View.GONE);
		progressbar.setVisibility(View.VISIBLE);
		super.onRequestSuccess(event);
	}

	@Override
	public void onRequestError(Object event) {
		tips.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.INVISIBLE);
		super.onRequestError(event);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this) ;
		super.onDestroy();
	}
}
