/*
 * Lets the user fill in delivery details for a round-trip order and sends them to the server.
 * onCreate takes the order from PlaneRoundOrderDetailActivity.currentOrder and two boolean extras,
 * then a ReimbursementDeliveryHolder builds the form inside the container. Submitting checks the
 * holder, may ask for confirmation first, and then sends a "Setorderdelivery" request. The reply
 * comes back through EventBus in onEventMainThread. Contacts picked on other screens come back
 * through onActivityResult and are pushed into the holder.
 */
package com.quavitia.plane2.ui.activity.round;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase.Plane2stReceiver;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.eventbus.SetorderdeliveryEvent;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.ReimbursementDeliveryHolder;
import com.quavitia.dalritec.plane.R;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneRoundReibursementInfoActivity extends BaseActivity implements
		View.OnClickListener {
	@InjectView(id = R.id.mContainer)
	private LinearLayout containerLayout;
	@InjectView(id = R.id.mSubmitBtn)
	private Button submitBtn;
	@InjectView(id = R.id.mBackBtn)
	private Button backBtn;

	/**
	 * Created in setupContentView; submitClick, submitOrder and onActivityResult all dereference
	 * it, so they depend on onCreate having run first.
	 */
	private ReimbursementDeliveryHolder infoHolder;
	private PlaneRoundOrderDetail orderDetail;
	private boolean hadInsurance;
	private boolean otaHasExpress;
	String pageName = "m.jipiao.orderitinerary";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plane_round_reibursement_info);

		submitBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		Intent intent = getIntent();
		// The order is read from a static field of the detail screen, not from the intent, so it
		// must be set before this screen starts or setupContentView will throw.
		orderDetail = PlaneRoundOrderDetailActivity.currentOrder;
		hadInsurance = intent.getBooleanExtra("hadInsurance", false);
		otaHasExpress = intent.getBooleanExtra("otaHasExpress", false);

		// Runs after orderDetail and both flags are read because the holder is configured from
		// them.
		setupContentView();
	}

	private void setupContentView() {
		infoHolder = new ReimbursementDeliveryHolder();
		// The int status becomes a string by concatenation, so 20 is passed as "20".
		infoHolder.setExpressParams(orderDetail.getOrderStatusNo() + "",
				hadInsurance, otaHasExpress);
		containerLayout.addView(infoHolder.getView());
	}

	public void backClick(View view) {
		AnalystManager.trackPage(pageName, "Reimbursement_return");
		finish();
	}

	public void submitClick(View view) {
		AnalystManager.trackPage(pageName, "Reimbursement_done");
		// When the holder reports the form as unusable, this method submits nothing and shows
		// nothing itself.
		if (infoHolder.isAvailable()) {
			boolean shouldSubmit = true;
			String expressType = infoHolder.getData().getExpressType();
			// Only express types "2" and "3", with canPost equal to 1 and non-null post info,
			// route through the dialog; in that case the direct submit below is skipped and the
			// dialog's positive button submits instead.
			if ("3".equals(expressType) || "2".equals(expressType)) {
				if (orderDetail.getCanPost() == 1
						&& orderDetail.getPostInfo() != null) {
					shouldSubmit = false;
					final AlertDialog dialog = new AlertDialog.Builder(this)
							.create();
					// Not cancelable, so the user must press a button; the negative button does
					// nothing and leaves the form open for edits.
					dialog.setCancelable(false);
					dialog.setMessage(orderDetail.getPostInfo() + "\n是否继续？");
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "继续",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									submitOrder();
								}
							});
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					dialog.show();
				}
			}
			// True for every other combination, for example express type "1" or canPost 0, which
			// submits at once.
			if (shouldSubmit) {
				submitOrder();
			}
		}
	}

	/**
	 * Builds the request from the holder's current receiver data and the order id; the reply is
	 * delivered as a SetorderdeliveryEvent.
	 */
	private void submitOrder() {
		showLoading("正在提交");
		Plane2stReceiver receiver = infoHolder.getData();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ordersn", orderDetail.getOrderId());
		params.put("need_insurance", receiver.getNeedinsuranceinvoice());
		params.put("need_post", receiver.getNeedpost());
		params.put("post_way", "1");
		// Chosen from the order status: status 25 gives "1", status 30 or higher gives "2".
		params.put("post_paytype",
				orderDetail.getOrderStatusNo() < 30 ? "1" : "2");
		params.put("receiver_name", receiver.getName());
		params.put("receiver_tel", receiver.getPhonenum());
		params.put("linkman_address", receiver.getAddress());
		params.put("linkman_postcode", receiver.getRegioncode());
		params.put("receiver_regioncode", receiver.getRegioncode());
		// The isRegistered check keeps repeated submits from registering twice, which greenrobot
		// EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		HttpExecutor.getInstance().getRequest(this, "Setorderdelivery", params,
				SetorderdeliveryEvent.class, null, this);
	}

	/**
	 * Unregisters before handling so later events of this type no longer reach this screen; only
	 * apiCode 10000 counts as success and returns RESULT_OK, any other code keeps the screen open
	 * and shows the server message or a fallback text.
	 */
	public void onEventMainThread(SetorderdeliveryEvent event) {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		hideLoading();
		if (event.getApiCode() == 10000) {
			setResult(RESULT_OK, null);
			finish();
		} else {
			ToastUtils
					.makeToast(
							!TextUtils.isEmpty(event.getMsg()) ? event.getMsg()
									: "提交信息失败").show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes 6 and 7 with RESULT_OK and a non-null "contact" extra update the
		// form; any other result is ignored.
		if ((requestCode == 6
				|| requestCode == 7)
				&& resultCode == RESULT_OK) {
			if (data != null) {
				ContactModel contact = (ContactModel) data
						.getSerializableExtra("contact");
				if (contact != null) {
					Plane2stReceiver receiver = new Plane2stReceiver(contact);
					infoHolder.submitReceiver(receiver);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mSubmitBtn) {
			submitClick(v);
		} else if (v.getId() == R.id.mBackBtn) {
			backClick(v);
		}
	}

}
