/*
 * Edits the delivery and insurance-invoice details for the order in
 * PlaneOrderDetailActivity.currentOrder. onCreate reads two flags from the intent and adds a
 * ReimbursementDeliveryHolder view to the container, and contacts returned through
 * onActivityResult refill its receiver. On submit the holder's data becomes the Setorderdelivery
 * parameters, the loading overlay is shown and the activity registers with EventBus.
 * onEventMainThread then unregisters, hides the overlay, and either finishes with RESULT_OK or
 * shows a toast.
 */
package com.quavitia.plane2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.eventbus.SetorderdeliveryEvent;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.ReimbursementDeliveryHolder;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 机票详情-配送保险信息
 *
 * 
 */
public class PlaneReibursementInfoActivity extends BaseActivity implements View.OnClickListener {
    private ReimbursementDeliveryHolder infoHolder;

    @InjectView(id = R.id.mContainer)
    private LinearLayout container;
    
    @InjectView(id = R.id.mSubmitBtn)
    private Button submitButton;
    
    @InjectView(id = R.id.mBackBtn)
    private Button backButton;
    
    private NewGetOrderDetailEvent.PlaneOrderDetail orderDetail;

    private boolean hadInsurance;

    private boolean otaHasExpress;

    String pageName = "m.jipiao.orderitinerary";//用于页面统计重要步骤的别名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the injected buttons exist for the listeners set below.
        setContentView(R.layout.fragment_reibursementinfo);
        super.onCreate(savedInstanceState);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        Intent intent = getIntent();
        orderDetail = PlaneOrderDetailActivity.currentOrder;
        // Both flags are false when the caller leaves them out.
        hadInsurance = intent.getBooleanExtra("hadInsurance", false);
        otaHasExpress = intent.getBooleanExtra("otaHasExpress", false);
        setupInfoView();
    }

    private void setupInfoView() {
        infoHolder = new ReimbursementDeliveryHolder();
        infoHolder.setExpressParams(orderDetail.getOrderstatusno(), hadInsurance,
                otaHasExpress);
        container.addView(infoHolder.getView());
    }

    public void backClick(View v) {
        AnalystManager.trackPage(pageName, "Reimbursement_return");
        finish();
    }

    public void submitClick(View v) {
        AnalystManager.trackPage(pageName, "Reimbursement_done");
        // Nothing is sent and no overlay appears unless the holder reports its input usable.
        if (infoHolder.isAvailable()) {
            // Hidden again only in the reply handler, so the overlay stays up until a
            // SetorderdeliveryEvent arrives.
            showLoading("正在提交");
            Plane2stCheckPriceRequestBase.Plane2stReceiver receiver = infoHolder.getData();
            final Map<String, String> args = new HashMap<String, String>();
            // post_paytype below depends on the order status: status "20" gives "1", and "30" or
            // higher gives "2"; a non-numeric status makes Integer.parseInt throw.
            args.put("ordersn", orderDetail.getOrderid());
            args.put("need_insurance", receiver.getNeedinsuranceinvoice());
            args.put("need_post", receiver.getNeedpost());
            // 配送方式
            args.put("post_way", String.valueOf("1"));
            // 配送费支付方式

            args.put("post_paytype", Integer.parseInt(orderDetail.getOrderstatusno()) < 30 ? "1" : "2");

            // 收件人,手机号,地址,邮编
            args.put("receiver_name", receiver.getName());
            args.put("receiver_tel", receiver.getPhonenum());
            args.put("linkman_address", receiver.getAddress());
            args.put("linkman_postcode", receiver.getRegioncode());
            args.put("receiver_regioncode", receiver.getRegioncode());
            // Registered before the request so the reply reaches onEventMainThread; the check
            // avoids registering twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            HttpExecutor.getInstance().getRequest(this, "Setorderdelivery", args,
                    SetorderdeliveryEvent.class, null, this);
        }
    }

    public void onEventMainThread(SetorderdeliveryEvent event) {
        // The overlay is cleared before the result is checked, so either outcome leaves the screen
        // ready for another submit.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        hideLoading();
        // On success the caller gets RESULT_OK and this screen closes; otherwise the server
        // message is shown, or a fixed fallback when it is empty.
        if (event.getApiCode() == 10000) {
            setResult(RESULT_OK, null);
            finish();
        } else {
            ToastUtils.makeToast(
                    TextUtils.isEmpty(event.getMsg()) ? "提交信息失败" : event.getMsg()).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 6 and 7 carry a picked contact; other codes, cancelled picks and
        // missing data are ignored.
        if ((requestCode == 6 || requestCode == 7) && resultCode == RESULT_OK
                && data != null) {
            // 选择联系人后更新收件人信息
            ContactModel c = (ContactModel) data.getSerializableExtra("contact");
            // A missing contact extra leaves the current receiver unchanged.
            if (c != null) {
                Plane2stCheckPriceRequestBase.Plane2stReceiver r = new Plane2stCheckPriceRequestBase.Plane2stReceiver(c);
                infoHolder.submitReceiver(r);
            }
        }
    }

	@Override
	public void onClick(View v) {
		// Clicks on views other than the two buttons do nothing.
		if(v.getId() == R.id.mSubmitBtn){
			submitClick(v);
		}else if(v.getId() == R.id.mBackBtn){
			backClick(v);
		}
		
	}
}
